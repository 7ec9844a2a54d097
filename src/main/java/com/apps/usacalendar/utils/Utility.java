/*
 * Static helpers for the calendar screens. readCalendarEvent copies every row of the device
 * calendar's events table into four parallel static lists. showCalendarForData moves a
 * HomeFragment to a date and opens its popup on that day's cell. getAllHolidays flattens
 * HomeFragment's 2021 and 2022 holiday maps into "day-month-year:::names" records, the shape
 * fillListAdapterWithHolidays parses, sorts by date and splits into one adapter row per name. The
 * remaining helpers format epoch milliseconds, download a bitmap over HTTP, extract one day's
 * holiday text and build a tiled background.
 */
package com.apps.usacalendar.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.apps.usacalendar.CalendarAdapter;
import com.apps.usacalendar.R;
import com.apps.usacalendar.fragment.HomeFragment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Utility {
    /**
     * Parallel lists: index i in each of the four refers to the same event row. All four are
     * cleared and refilled by readCalendarEvent.
     */
    public static ArrayList<String> nameOfEvent = new ArrayList<String>();
    public static ArrayList<String> startDates = new ArrayList<String>();
    public static ArrayList<String> endDates = new ArrayList<String>();
    public static ArrayList<String> descriptions = new ArrayList<String>();

    public static ArrayList<String> readCalendarEvent(Context context) {
        // Run query
        Cursor cursor = null;
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.parse("content://com.android.calendar/events");
        // Columns are read back by index (1 title, 2 description, 3 dtstart, 4 dtend), so changing
        // this order changes which value lands in each list.
        String[] projection = new String[] { "calendar_id", "title",
                "description", "dtstart", "dtend", "eventLocation" };
        cursor = cr.query(uri, projection, null, null, null);

        // The array length is the row count and bounds the loop; zero rows leave all four lists
        // empty.
        String CNames[] = new String[cursor.getCount()];

        cursor.moveToFirst();
        nameOfEvent.clear();
        startDates.clear();
        endDates.clear();
        descriptions.clear();
        for (int i = 0; i < CNames.length; i++) {

            nameOfEvent.add(cursor.getString(1));
            // dtstart and dtend are epoch milliseconds. A recurring event has no dtend, and its end
            // date is null.
            startDates.add(getDate(Long.parseLong(cursor.getString(3))));
            endDates.add(cursor.isNull(4) ? null : getDate(Long.parseLong(cursor.getString(4))));
            descriptions.add(cursor.getString(2));
            CNames[i] = cursor.getString(1);
            cursor.moveToNext();

        }
        cursor.close();

        // The static list itself is returned, so a later call changes the contents a caller
        // already holds.
        return nameOfEvent;
    }

    public static String getDate(long milliSeconds)
    {
        // Formats in the device's default time zone: 0 ms gives "1970-01-01" under UTC but
        // "1969-12-31" under UTC-5.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static Bitmap getBitmapfromUrl(String imageUrl) {
        if(imageUrl==null){
            return null;
        }
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            // Only a read timeout is set. Any failure, including a bad URL or an HTTP error, is
            // printed and returns null, as does a null URL.
            connection.setReadTimeout(5000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            // Decode the Stream into Image
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        } catch (Exception ex){
            ex.printStackTrace();
            return null;
        }
    }


    public static void showCalendarForData(int year, int month, int day, HomeFragment homeFragment) throws Exception{

        // Only years 2021 and 2022 are accepted; any other year only shows a toast.
        if(year<=2022 && year>=2021){


            // month is 0-based as in Calendar.MONTH. For example, year 2021, month 2, day 7 gives
            // "07/03/2021", which is parsed only to get its weekday name.
            int thisMonth = month + 1;

            String monthString = (thisMonth < 10) ? "0" + thisMonth : "" + thisMonth;
            String dateString = (day < 10) ? "0" + day : String.valueOf(day);

            String date_ = dateString + "/" + monthString + "/" + year;

            Date dateOfEvent = new SimpleDateFormat("dd/MM/yyyy").parse(date_);
            String dayOfWeek = new SimpleDateFormat("EEEE").format(dateOfEvent);

            // The call throws, without a toast, if the date does not parse or the cell view is
            // missing.
            homeFragment.setGoToMonth(year, month);
            homeFragment.refreshCalendar();

            int thisMonthCurrentYear = homeFragment.month.get(GregorianCalendar.YEAR);
            int thisMonthCurrentMonthInt = homeFragment.month.get(GregorianCalendar.MONTH) + 1;

            String thisMonthCurrentMonthStr = (thisMonthCurrentMonthInt < 10) ? "0" + thisMonthCurrentMonthInt : String.valueOf(thisMonthCurrentMonthInt);

            // The cell is looked up after setGoToMonth and refreshCalendar have switched to the
            // picked month.
            String dateForQ = thisMonthCurrentYear + "-" + thisMonthCurrentMonthStr + "-" + dateString;

            // The key uses the year and month the fragment shows after the refresh, joined with
            // the requested day, for example "2021-03-07".
            int location = CalendarAdapter.dayString.indexOf(dateForQ);
            View view = CalendarAdapter.positionToViewMap.get(location);

            int[] iconLocation = new int[2];
            view.getLocationOnScreen(iconLocation);
            Point point = new Point();

            point.x = iconLocation[0];
            point.y = iconLocation[1];

            // The cell is marked as selected before the popup opens over it.
            view.setBackgroundResource(R.drawable.calendar_cel_selectl);


            // The popup receives a key such as "2021_03_07" and a title made of the month name and
            // the zero-padded day.
            homeFragment.showPopup(homeFragment.getContext(), point, year + "_" + monthString + "_" + dateString, Constants.getMonthName(thisMonth) + " " + dateString, dayOfWeek, location, view);
        } else {
            Toast.makeText(homeFragment.getContext(), "Only event/holiday for 2021-2022 are supported!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Each entry is "<dayKey>:<names>"; every entry is scanned and the last one with a matching
     * key decides the result. A matching entry with more than one ':' resets the result to "".
     */
    public static String getHolidayForDay(String dayOfTheMonth, ArrayList<String> holidayOfTheMonth){

        String holidayName = "";

        for (String h : holidayOfTheMonth) {
            String current = h.split(":")[0].trim();

            if(current.equals(dayOfTheMonth.trim())){
                if(h.split(":").length==2){
                    holidayName = h.split(":")[1];
                } else {
                    // A malformed entry for this day discards what was found so far
                    holidayName = "";
                }
            }
        }

        if(holidayName.startsWith("#")){
            holidayName = holidayName.replaceFirst("#","");
        }
        if(holidayName.endsWith("#")){
            holidayName = holidayName.substring(0, holidayName.length()-1);
        }


        // One outer '#' on each side is removed first; inner '#' stay as separators. Then "~!" is
        // dropped and "^!" becomes a space.
        holidayName = holidayName.replace("~!", "").replace("^!", " ");

        return holidayName;

    }

    public static void fillListAdapterWithHolidays(ArrayList<String> holidays, ArrayAdapter<String> adapter) {
        //21-03-2022
        SimpleDateFormat dateOfHoliday = new SimpleDateFormat("dd-MM-yyyy");
        // The TreeMap keeps entries in date order; a second record for the same date overwrites
        // the first.
        Map<Date, String> entries = new TreeMap<>();

        for(String e: holidays){
            String[] split = e.split(":::");
            // Only records with exactly one ":::" are used; a date that fails to parse is printed
            // and skipped.
            if(split.length==2){
                try {
                    // The parser is lenient, and "dd" also accepts a single digit here, so
                    // "7-3-2021" parses like "07-03-2021".
                    Date toParse = dateOfHoliday.parse(split[0]);
                    entries.put(toParse, split[1]);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        }

        Set set = entries.entrySet();

        Iterator iterator = set.iterator();

        while (iterator.hasNext()) {
            try {
                Map.Entry mentry = (Map.Entry) iterator.next();

                // "^!" markers are removed before the names are split on '#'.
                String value= ((String) mentry.getValue()).replace("^!", "");

                Calendar calendar = Calendar.getInstance();
                calendar.setTime((Date)mentry.getKey());
                int year = calendar.get(Calendar.YEAR);
                String month = Constants.getMonthName(calendar.get(Calendar.MONTH) + 1);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);


                // Each non-empty name becomes its own row. For example, "#A#B#" on 7 March 2021
                // adds "7 <month name> 2021<:>A" and "7 <month name> 2021<:>B"; the day is not
                // zero-padded.
                String[] split = value.split("#");
                for(String individual: split){
                    if(individual.length()>0){
                        adapter.add("" + dayOfMonth + " " + month + " " + year + "<:>"+individual);
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }
    /**
     * Decodes the resource, optionally turns it 90 degrees, and tiles it repeating horizontally
     * and mirrored vertically.
     */
    public static BitmapDrawable getTileBackground(Resources res, boolean rotate, int resToGet) {
        Bitmap b = BitmapFactory.decodeResource(res, resToGet);

        if(rotate){
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        }

        BitmapDrawable bd = new BitmapDrawable(res, b);
        bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.MIRROR);
        return bd;
    }



    /**
     * Map keys are "<month name> <day>". Each kept entry becomes "day-monthInt-year:::value###",
     * 2021 first and then 2022, each in its map's iteration order. With boldOnly set, only values
     * containing "^!" are kept.
     */
    public static ArrayList<String> getAllHolidays(boolean boldOnly, HomeFragment homeFragment){
        StringBuilder holidayResultFull = new StringBuilder();

        for (Map.Entry<String, String> entry : homeFragment.holidayMap2021.entrySet()) {
            String[] split = entry.getKey().split(" ");

            if(boldOnly){
                if(entry.getValue().contains("^!")) {
                    holidayResultFull.append(split[1]).append("-").append(Constants.getMonthInt(split[0])).append("-2021").append(":::").append(entry.getValue()).append("###");
                }
            } else {
                holidayResultFull.append(split[1]).append("-").append(Constants.getMonthInt(split[0])).append("-2021").append(":::").append(entry.getValue()).append("###");
            }

        }

        for (Map.Entry<String, String> entry : homeFragment.holidayMap2022.entrySet()) {
            String[] split = entry.getKey().split(" ");

            if(boldOnly){
                if(entry.getValue().contains("^!")) {
                    holidayResultFull.append(split[1]).append("-").append(Constants.getMonthInt(split[0])).append("-2022").append(":::").append(entry.getValue()).append("###");
                }
            } else {
                holidayResultFull.append(split[1]).append("-").append(Constants.getMonthInt(split[0])).append("-2022").append(":::").append(entry.getValue()).append("###");
            }
        }


        // A name list that ends in '#' leaves its own '#' before the separator.
        String[] allHolidays = holidayResultFull.toString().split("###(?!#)");

       // The split cuts at "###" only when no further '#' follows, so "A####" splits after "A#".
       // An empty builder yields a list with one empty string.
       return new ArrayList<String>(Arrays.asList(allHolidays));
    }



}
