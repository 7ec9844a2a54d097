/*
 * Builds the month's holiday table shown under the calendar. onCreateView inflates the layout,
 * stores it in the static calendarView, copies MainActivity.homeFragment into the static hf, and
 * then fills the table. showHolidays is static and reads only this shared state, so it can be
 * called again later to rebuild the table and highlight the entry that contains a given event
 * text. The statics lastScroll and lastIndex carry scroll decisions from one call to the next.
 * Tapping a day or a holiday name opens HomeFragment's popup anchored on that day's calendar cell.
 */
package com.apps.usacalendar.utils;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.usacalendar.CalendarAdapter;
import com.apps.usacalendar.MainActivity;
import com.apps.usacalendar.R;
import com.apps.usacalendar.fragment.HomeFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class PageFragment extends Fragment {
    
    private static final String ARG_PAGE_NUMBER = "page_number";

    public PageFragment() {
    }

    public static PageFragment newInstance(int page) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // The page number is kept as a string under ARG_PAGE_NUMBER in the fragment's arguments.
        args.putString(ARG_PAGE_NUMBER, String.valueOf(page));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by showHolidays and the click listeners for holiday lists, year, month, text size and
     * the popup; set on every onCreateView.
     */
    public static HomeFragment hf;

    /**
     * Most recently inflated page view; showHolidays returns "" until one exists.
     */
    public static View calendarView;

    /**
     * Scroll mode kept between calls: "start", "down", "middown", "midup" or "none"; any other
     * value leaves the scroll position alone.
     */
    static String lastScroll = "start";
    /**
     * 1-based position of the last highlighted entry in hf.holidayOfTheMonth, used to tell whether
     * the highlight moved down or up.
     */
    static int lastIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_layout, container, false);

        // Stored before the null check, so a later showHolidays call can still find the table when
        // HomeFragment was not ready yet.
        calendarView = view;

        hf = MainActivity.homeFragment;

        if(MainActivity.homeFragment==null){
            return view;
        }

        // Any failure while filling the table is dropped, so the inflated view is still returned.
        try{
            showHolidays(null);
        } catch (Exception ex){

        }


        return view;
    }


    /**
     * Returns the cleaned name of the highlighted holiday, or "" when fromEvent is null or matches
     * nothing; the table is rebuilt either way.
     */
    public static String showHolidays(String fromEvent){
        if(PageFragment.calendarView==null){
            return "";
        }
        final TableLayout tl = calendarView.findViewById(R.id.holiholi);

        final ScrollView scrollView = calendarView.findViewById(R.id.scrollView1);

        // The dark theme gets a flat background color; every other theme gets the drawable.
        if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
            scrollView.setBackgroundColor(Color.parseColor("#000050"));
        } else {
            scrollView.setBackgroundResource(R.drawable.try3);
        }

        // The table is cleared before the holiday list is checked, so a month without a list shows
        // an empty table instead of stale rows.
        tl.removeAllViews();

        if(hf.holidayOfTheMonth ==null){
            return "";
        }

        // The entry count is needed for the near-end test that picks "down" scrolling.
        int size = hf.holidayOfTheMonth.size();

        String foundHoliday = "";

        int index = 0;
        for (String h : hf.holidayOfTheMonth) {
            // One table row per holiday of the shown month

            TableRow tr = new TableRow(hf.calendarView.getContext());

            TextView dayTv = new TextView(hf.calendarView.getContext());
            TextView holidayTv = new TextView(hf.calendarView.getContext());

            // index counts every entry, including ones skipped below, so row striping and scroll
            // decisions follow the entry's place in the list, not the number of drawn rows.
            index++;

            // Entries have the form "<dayKey>:<names>" once the two markers are stripped. An entry
            // without ':' throws here and ends the whole rebuild.
            String current = h.replace("^!", "").replace("^~", "");

            String dayKey = current.split(":")[0].trim();
            String holidayName =  current.split(":")[1];

            boolean show = false;

            // Only entries whose dayKey is in the map for the current year are drawn, so any year
            // other than 2021 or 2022 gives an empty table.
            if (hf._year.equals("2022") && hf.holidayMap2022.containsKey(dayKey)) {
                show = true;
            }
            if (hf._year.equals("2021") && hf.holidayMap2021.containsKey(dayKey)) {
                show = true;
            }

            if(show){

                // One leading and one trailing '#' are removed; every inner '#' becomes a line
                // break, so several holidays on one day stack in a single cell.
                if(holidayName.startsWith("#")){
                    holidayName = holidayName.replaceFirst("#","");
                }
                if(holidayName.endsWith("#")){
                    holidayName = holidayName.substring(0, holidayName.length()-1);
                }


                // mod is 1 for the 1st, 3rd, 5th... entry and 0 for the others; it picks the name
                // color here and the row background further down.
                int mod = index % 2;
                if(mod==1) {
                    if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                        holidayTv.setText(Html.fromHtml("<font color='#FFFFFF'>" + holidayName.replace("#", "<br />") + "</font>"));
                    } else if (HomeFragment.theme.equals(HomeFragment.THEME.Red.name())) {
                        holidayTv.setText(Html.fromHtml("<font color='#000000'>" + holidayName.replace("#", "<br />") + "</font>"));
                    } else {
                        holidayTv.setText(Html.fromHtml("<font color='#FFFFFF'>" + holidayName.replace("#", "<br />") + "</font>"));
                    }

                } else {
                    if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                        holidayTv.setText(Html.fromHtml("<font color='#76ff03'>" + holidayName.replace("#", "<br />") + "</font>"));
                    } else if (HomeFragment.theme.equals(HomeFragment.THEME.Red.name())) {
                        holidayTv.setText(Html.fromHtml("<font color='#007f00'>" + holidayName.replace("#", "<br />") + "</font>"));
                    } else {
                        holidayTv.setText(Html.fromHtml("<font color='#FFFFFF'>" + holidayName.replace("#", "<br />") + "</font>"));
                    }
                }

                // The match is a plain substring test on the stripped entry. Bold and underline
                // replace the text set above, and if several entries match, foundHoliday and the
                // scroll state end with the last one.
                if(fromEvent!=null && current.contains(fromEvent)){

                    if (HomeFragment.theme.equals(HomeFragment.THEME.Dark.name())) {
                        holidayTv.setText(Html.fromHtml("<b><u><font color='#76ff03'>" + holidayName.replace("#", "<br />") + "</font></u></b>"));
                    } else if (HomeFragment.theme.equals(HomeFragment.THEME.Red.name())) {
                        holidayTv.setText(Html.fromHtml("<b><u><font color='#000000'>" + holidayName.replace("#", "<br />")+ "</font></u></b>"));
                    } else {
                        holidayTv.setText(Html.fromHtml("<b><u><font color='#FFFFFF'>" + holidayName.replace("#","<br />") + "</font></u></b>"));
                    }

                    foundHoliday = holidayName;

                    // Decide how the list scrolls to bring the highlighted holiday into view
                    if(index<=4){
                        lastScroll = "start";
                    } else if (index>=size-4){
                        lastScroll = "down";
                    } else {

                        // In the middle, two moves in the same direction in a row give "none" the
                        // second time. For example, lastIndex 5 and lastScroll "start" with a
                        // highlight at 6 gives "middown"; a next highlight at 7 gives "none"; then
                        // 5 gives "midup".
                        if(index>lastIndex){
                            if("middown".equals(lastScroll)){
                                lastScroll = "none";
                            } else {
                                lastScroll = "middown";
                            }
                        } else {
                            if("midup".equals(lastScroll)){
                                lastScroll = "none";
                            } else {
                                lastScroll = "midup";
                            }
                        }
                    }

                    // Updated only when an entry is highlighted, so calls without a match keep the
                    // previous position.
                    lastIndex = index;
                }


                dayTv.setTypeface(null, Typeface.BOLD_ITALIC);
                dayTv.setTextSize(hf.getTextSize()+3);
                dayTv.setPadding(15, 10, 10, 0);

                // The day is the second space-separated token of dayKey; a key without a space
                // throws and stops the rebuild.
                String day = dayKey.split(" ")[1];

                dayTv.setText(day);

                dayTv.setTextColor(Color.parseColor("#FFFFFF"));

                if (HomeFragment.theme.equals(HomeFragment.THEME.Red.name())) {
                    dayTv.setTextColor(Color.parseColor("#000000"));
                }

                dayTv.setClickable(true);

                dayTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            // The day-column popup is anchored on the holiday's day cell.
                            int location = CalendarAdapter.dayString.indexOf(hf._year + "-" + new SimpleDateFormat("MM").format(hf.month.getTime()) + "-" + day);
                            // The cell is found by matching "yyyy-MM-day" in
                            // CalendarAdapter.dayString and mapping that position to its view. Any
                            // exception, such as no view for that position, is caught by the empty
                            // catch, and the tap does nothing.
                            View view =  CalendarAdapter.positionToViewMap.get(location);

                            int[] iconLocation = new int[2];
                            view.getLocationOnScreen(iconLocation);
                            Point point = new Point();

                            point.x = iconLocation[0];
                            point.y = iconLocation[1];

                            // The date is rebuilt as dd/MM/yyyy only to get the weekday name in
                            // the default locale for the popup.
                            int thisMonth = hf.month.get(GregorianCalendar.MONTH)+1;

                            String month = (thisMonth<10) ? "0"+thisMonth : ""+thisMonth;
                            String toParse = day+"/"+month +"/"+hf._year;
                            Date dateOfEvent = new SimpleDateFormat("dd/MM/yyyy").parse(toParse);
                            String dayOfWeek = new SimpleDateFormat("EEEE").format(dateOfEvent);

                            hf.showPopup(hf.getContext(), point, null, dayKey, dayOfWeek, location, view);

                        } catch (Exception ex){

                        }
                    };
                });
                // This replaces the bold-italic style set above, and the custom typeface applied
                // below replaces it again when one is set.
                dayTv.setTypeface(null, Typeface.BOLD);

                holidayTv.setSingleLine(false);
                holidayTv.setTextSize(hf.getTextSize());
                holidayTv.setPadding(15, 10, 10, 0);
                holidayTv.setGravity(Gravity.LEFT| Gravity.TOP);
                holidayTv.setClickable(true);

                holidayTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            String month="";
                            if ((hf.month.get(GregorianCalendar.MONTH) + 1) < 10) {
                                month = "0" + (hf.month.get(GregorianCalendar.MONTH) + 1);
                            } else {
                                month = String.valueOf(hf.month.get(GregorianCalendar.MONTH) + 1);
                            }

                            String date = dayKey.split(" ")[1];

                            String dateToQ = hf._year+"-"+month +"-"+date;

                            int location = CalendarAdapter.dayString.indexOf(dateToQ);
                            View view =  CalendarAdapter.positionToViewMap.get(location);

                            int[] iconLocation = new int[2];
                            view.getLocationOnScreen(iconLocation);
                            Point point = new Point();

                            point.x = iconLocation[0];
                            point.y = iconLocation[1];

                            // The name tap raises the popup 300 px above the cell when that keeps
                            // y positive: y 450 becomes 150, and y 250 stays 250. The day tap does
                            // not shift it.
                            if(point.y-300>0){
                                point.y = point.y-300;
                            }



                            String toParse = date+"/"+month +"/"+hf._year;
                            Date dateOfEvent = new SimpleDateFormat("dd/MM/yyyy").parse(toParse);
                            String dayOfWeek = new SimpleDateFormat("EEEE").format(dateOfEvent);


                            hf.showPopup(hf.getContext(), point, null, dayKey, dayOfWeek, location, view);

                        } catch (Exception ex){

                        }
                    };
                });

                if(HomeFragment.typeface!=null) {
                    dayTv.setTypeface(HomeFragment.typeface);
                    holidayTv.setTypeface(HomeFragment.typeface);
                }

                tr.addView(dayTv);
                tr.addView(holidayTv);


                // The horizontal scroller's background is set again for each drawn row with the
                // same value; the Green theme leaves it unchanged.
                final HorizontalScrollView horizontalScroll = calendarView.findViewById(R.id.scrollView2);
                // The Red theme and the default branch alternate two row colors by mod; Green
                // gives every row the same drawable.
                if (HomeFragment.theme.equals(HomeFragment.THEME.Red.name())) {
                    horizontalScroll.setBackgroundColor(Color.parseColor("#CCFF99"));
                    if(mod==0){
                        tr.setBackgroundColor(Color.parseColor("#CCFF99"));
                    } else {
                        tr.setBackgroundColor(Color.parseColor("#E6EE9C"));
                    }
                } else if (HomeFragment.theme.equals(HomeFragment.THEME.Green.name())) {
                    tr.setBackgroundResource(R.drawable.try3);
                } else {
                    horizontalScroll.setBackgroundColor(Color.parseColor("#263238"));
                    if(mod==0){
                        tr.setBackgroundColor(Color.parseColor("#263238"));
                    } else {
                        tr.setBackgroundColor(Color.parseColor("#004d40"));
                    }
                }


                tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT));

            }
        }

        // With no highlight, the state resets, so the next call with a match starts from a
        // top-scroll baseline and index 0.
        if(foundHoliday.isEmpty()){
            lastScroll = "start";
            lastIndex = 0;
        }

        scrollView.setFillViewport(true);

        if("start".equals(lastScroll)){
            // fullScroll is posted so that it runs after the new rows are laid out and the height
            // is known. pageScroll runs at once, and "none" leaves the position as it is.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView .fullScroll(ScrollView.FOCUS_UP);
                }
            });
        } else if ("down".equals(lastScroll)){
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView .fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        } else if ("middown".equals(lastScroll)){
            scrollView.pageScroll(ScrollView.FOCUS_DOWN);
        } else if ("midup".equals(lastScroll)){
            scrollView.pageScroll(ScrollView.FOCUS_UP);
        }

        return foundHoliday;

    }

}
