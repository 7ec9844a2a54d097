/*
 * Lays out one month as a grid of day cells that starts on a Sunday. The grid is padded with grey
 * days from the previous and next months. Each cell gets holiday colours, a short holiday label,
 * and icons for recordings and favourites. The constructor moves the given calendar to the 1st and
 * calls refreshDays, which fills the static dayString list with yyyy-MM-dd dates and derives
 * holidayNumbers from holidayOfTheMonth. getView reads dayString by position, paints the theme's
 * stripe, picks colours and icons, and highlights the cell for the constructor's date through
 * setSelected. holidayNumbers is rebuilt only by refreshDays, so that must run again after
 * setHolidayOfTheMonth before the grid redraws.
 */
package com.apps.usacalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Environment;
import android.support.v4.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.usacalendar.fragment.HomeFragment;
import com.apps.usacalendar.utils.Constants;
import com.apps.usacalendar.utils.Utility;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each position maps to one date string in dayString; the grid has seven columns, so position % 7
 * is the weekday column.
 */
public class CalendarAdapter extends BaseAdapter {
    /**
     * Number of grid cells, weeks times 7; refreshDays creates exactly this many dates.
     */
    int mnthlength;
    /**
     * After refreshDays this is the 1st of the previous month, because getMaxP moves it there.
     */
    public GregorianCalendar pmonth;
    /**
     * Walking cursor: it starts at the first date shown in the grid and ends one day past the last
     * one.
     */
    public GregorianCalendar pmonthmaxset;
    private Context mContext; // Activity's Context.
    private ArrayList<String> items;
    /**
     * DAY_OF_WEEK of the month's 1st (1 = Sunday through 7 = Saturday); the 1st sits at grid
     * position firstDay - 1.
     */
    public int firstDay;
    String itemvalue;
    /**
     * The date the adapter was built with, as yyyy-MM-dd; the cell showing this date gets
     * highlighted.
     */
    String curentDateString;
    DateFormat df;
    public int width;
    public int height;
    /**
     * The last highlighted cell and its position, kept so setSelected can restore that cell's
     * stripe when another cell is highlighted.
     */
    private Integer previousPos = null;
    private View previousView;
    private Calendar month;
    private GregorianCalendar selectedDate;
    /**
     * Static and shared by all instances: every new adapter clears and refills it, so an older
     * adapter's count and items follow the newest one.
     */
    public static List<String> dayString;
    /**
     * maxP is the length of the previous month; calMaxP is the day of that month just before the
     * first date in the grid.
     */
    int calMaxP, maxP, leftDays, lastWeekDay;
    /**
     * Day-of-month numbers without leading zeros, in the same order as holidayOfTheMonth, so an
     * index into one finds the entry in the other.
     */
    ArrayList<String> holidayNumbers;
    /**
     * Static; holds the last view returned for each position, so a recycled view can be stored
     * under more than one position.
     */
    public static Map<Integer, View> positionToViewMap = new HashMap<>();

    int maxWeeknumber;

    ArrayList<String> holidayOfTheMonth;
    /**
     * Holds keys made of a month name, a space and a two-digit day; getView builds the same key to
     * match against it.
     */
    Set<String> favOfTheMonth;

    // Constructor to pass current month's view which hold new instance of GregorianCalendar
    public CalendarAdapter(Context c, GregorianCalendar monthCalendar, ArrayList<String> holidayOfTheMonth,
                           Set<String> favOfTheMonth, int width, int height, String theme, int txtSize) {
        dayString = new ArrayList<String>();
        month = monthCalendar;
        // The clone is taken before the next line moves month to the 1st, so selectedDate keeps
        // the original day. month is the caller's own object, so the caller's calendar also ends
        // up on the 1st.
        selectedDate = (GregorianCalendar) monthCalendar.clone();
        mContext = c;
        // refreshDays and getMaxP rely on day 1: stepping back one month from the 1st cannot spill
        // over into the following month.
        month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        this.items = new ArrayList<String>();
        df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        curentDateString = df.format(selectedDate.getTime());
        this.holidayOfTheMonth = holidayOfTheMonth;
        this.favOfTheMonth = favOfTheMonth;
        this.width = width;
        this.height = height;
        this.theme = theme;
        this.txtSize = txtSize;

        // dayString and holidayNumbers exist only after this runs, and getView needs both.
        refreshDays();
    }

    public void setTheme(String theme){
        this.theme = theme;
    }

    /**
     * Pads one-character entries with a zero, so "5" becomes "05"; the passed list itself is
     * changed and then kept.
     */
    public void setItems(ArrayList<String> items) {
        for (int i = 0; i != items.size(); i++) {
            if (items.get(i).length() == 1) {
                items.set(i, "0" + items.get(i));
            }
        }
        this.items = items;
    }

    /**
     * This only swaps the list; holidayNumbers keeps its old values until refreshDays runs.
     */
    public void setHolidayOfTheMonth(ArrayList<String> holidayOfTheMonth) {
        this.holidayOfTheMonth = holidayOfTheMonth;
    }

    String theme;
    public int txtSize;

    public int getCount() {
        return dayString.size();
    }

    public Object getItem(int position) {
        return dayString.get(position);
    }

    /**
     * Every position reports the same ID, 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    // create a new view for each item referenced by the Adapter
    public View getView(int position, View view, ViewGroup parent) {
        // A view is inflated only when none is recycled. A recycled view may still carry another
        // cell's colours, label or icon, so each of these is set again below.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.calendar_item, null);
        }
        LinearLayout linearLayout = view.findViewById(R.id.itemx);
        // Cell size comes from the grid's pixel size: width over 7, and height over 13, or over 16
        // when the height exceeds 650. For example, 1080 by 1300 gives cells of 154 by 81.
        int cellWidth = width / 7;

        int cellHeight = height / 13;
        if (height > 650) {
            cellWidth = width / 7;
            cellHeight = height / 16;
        }
        linearLayout.setLayoutParams(new AbsListView.LayoutParams(cellWidth, cellHeight));

        TextView gridValueTv = view.findViewById(R.id.date);

        TextView holidayTv = view.findViewById(R.id.holi);

        if (HomeFragment.typeface != null) {
            gridValueTv.setTypeface(HomeFragment.typeface, Typeface.BOLD);
            holidayTv.setTypeface(HomeFragment.typeface);
        }
        // Cleared first, so a recycled cell does not keep another day's label when this day has
        // none.
        holidayTv.setText("");

        boolean isSundayOrHoliday = false;

        // Each theme alternates two backgrounds between even and odd positions; setSelected
        // repeats this choice to restore a cell that loses its highlight.
        if (theme.equals(HomeFragment.THEME.Dark.name())) {
            holidayTv.setTextColor(Color.parseColor("#FFFFFF"));
            if (position % 2 == 0)
                view.setBackgroundColor(Color.parseColor("#311B92"));
            else
                view.setBackgroundColor(Color.parseColor("#4A148C"));
        } else if (theme.equals(HomeFragment.THEME.Green.name())) {
            holidayTv.setTextColor(Color.parseColor("#FFFFFF"));
            if (position % 2 == 0)
                view.setBackground(Utility.getTileBackground(mContext.getResources(), true, R.drawable.try3));
            else
                view.setBackground(Utility.getTileBackground(mContext.getResources(), false, R.drawable.try3));
        } else {
            holidayTv.setTextColor(Color.parseColor("#000000"));
            if (position % 2 == 0)
                view.setBackgroundColor(Color.parseColor("#FFFFFF"));
            else
                view.setBackgroundColor(Color.parseColor("#CCFF99"));
        }

        // The grid starts on a Sunday, so column 0 is Sunday and column 6 is Saturday.
        int currentWeekDay = position % 7;
        String[] gridValue = dayString.get(position).split("-");
        // Example: a month whose 1st is a Wednesday (firstDay 4) after a 30-day month shows 28, 29
        // and 30 at positions 0 to 2. Each is above 1 and below 4, so they turn grey, while the
        // 1st at position 3 does not. Days 1 to 7 at position 28 or later belong to the next
        // month.
        boolean gray = false;
        String day = gridValue[2].replaceFirst("^0*", "");
        // days of the previous month shown before the first day
        gray = Integer.parseInt(day) > 1 && position < firstDay;

        // days of the next month shown after the last day
        if (!gray && Integer.parseInt(day) <= 7 && position >= 28) {
            gray = true;
        }

        if (gray) {
            gridValueTv.setTextColor(Color.GRAY);
            gridValueTv.setClickable(false);
            gridValueTv.setFocusable(false);
        } else {
            // A non-grey Sunday, or a day whose number is in holidayNumbers, is flagged as a
            // holiday, and only flagged cells can get a label below. Saturdays share the colour
            // but not the flag.
            if (currentWeekDay == 0 || holidayNumbers.contains(gridValue[2].replaceFirst("^0*", ""))) {
                isSundayOrHoliday = true;// Sunday or holiday
                if (theme.equals(HomeFragment.THEME.Red.name()))
                    gridValueTv.setTextColor(Color.parseColor("#FF0000"));
                else
                    gridValueTv.setTextColor(Color.parseColor("#00FF7F"));
            } else if (currentWeekDay == 6) {// Saturday
                if (theme.equals(HomeFragment.THEME.Red.name()))
                    gridValueTv.setTextColor(Color.parseColor("#FF0000"));
                else
                    gridValueTv.setTextColor(Color.parseColor("#00FF7F"));
            } else {// Weekday
                if (theme.equals(HomeFragment.THEME.Dark.name()))
                    gridValueTv.setTextColor(Color.parseColor("#FFFFFF"));
                else {
                    if (theme.equals(HomeFragment.THEME.Red.name()))
                        gridValueTv.setTextColor(Color.parseColor("#6B02E3"));
                    else if (theme.equals(HomeFragment.THEME.Green.name()))
                        gridValueTv.setTextColor(Color.parseColor("#FFFFFF"));
                    else
                        gridValueTv.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }
        }
        // The highlight is applied after the stripe was painted above, so it wins for this cell.
        if (dayString.get(position).equals(curentDateString)) {
            setSelected(view, position);
        }
        gridValueTv.setText(gridValue[2].replaceFirst("^0*", ""));
        gridValueTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize + 1);
        holidayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize - 7);

        // Auto-sizing fits both texts into the cell, between 1 and 50 dip in steps of 1.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(gridValueTv, 1, 50, 1, TypedValue.COMPLEX_UNIT_DIP);
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holidayTv, 1, 50, 1, TypedValue.COMPLEX_UNIT_DIP);

        boolean isTablet = false;
        // If the isTablet resource cannot be read, the device is treated as a phone.
        try {
            isTablet = mContext.getResources().getBoolean(R.bool.isTablet);
        } catch (Exception e) {
            //ignore
        }

        if (isTablet) {
            // setTextSize without a unit is read as sp.
            gridValueTv.setTextSize(txtSize + 5);
            holidayTv.setTextSize(txtSize - 4);
        }

        // Name of this day's recording file, in the form yyyy_MM_dd with the zero-padded parts
        // from dayString.
        String date = gridValue[0] + "_" + gridValue[1] + "_" + gridValue[2];

        // Index is -1 for a day that is not a holiday; it is used only after a contains check on
        // the same number.
        int indexOfHoliday = holidayNumbers.indexOf(gridValue[2].replaceFirst("^0*", ""));

        // The label is the text after the entry's first colon, cut to six characters:
        // "Independence" becomes "Indepe", and "Labor" stays as it is. The markers are removed
        // after the cut, so they count toward the six characters.
        if (holidayNumbers.contains(gridValue[2].replaceFirst("^0*", "")) && isSundayOrHoliday) {
            String text = holidayOfTheMonth.get(indexOfHoliday).trim().split(":")[1].trim();
            int size = 6;
            if(text.length() < 7){
                size = text.length();
            }
            text = text.substring(0, size);
            text = text.replace("^!", "");
            text = text.replace("^~", "");
            holidayTv.setText(text);
        }
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HolidaCal/" + date + ".3gp";
        File file = new File(filePath);
        // Priority among icons: a day with a recording file gets the star; otherwise a holiday
        // entry marked "^!" or "^~" gets the other icon; otherwise the icon is cleared. Grey cells
        // get neither icon.
        if (file.exists()) {
            if (!gray) {
                gridValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.star, 0);
                gridValueTv.setCompoundDrawablePadding(10);
            }
        } else if (holidayNumbers.contains(gridValue[2].replaceFirst("^0*", "")) && holidayOfTheMonth.get(indexOfHoliday) != null &&
                (holidayOfTheMonth.get(indexOfHoliday).contains("^!") || holidayOfTheMonth.get(indexOfHoliday).contains("^~"))) {
            if (!gray) {
                gridValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sstt, 0);
                gridValueTv.setCompoundDrawablePadding(1);
            }
        } else {
            gridValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The key keeps the two-digit day from dayString, so it only matches favourites stored
        // with the same padding.
        String dayKey = Constants.getMonthName(Integer.parseInt(gridValue[1])) + " " + gridValue[2];

        // This check runs last. A favorite's icon replaces whatever the branches above chose, and
        // any other day keeps only a recording's star.
        if (favOfTheMonth.contains(dayKey)) {
            gridValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.sstt, 0);
            gridValueTv.setCompoundDrawablePadding(1);
        } else if (gray || !file.exists()) {
            gridValueTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // Recorded on every bind, so the map follows the most recent view drawn for each position.
        positionToViewMap.put(position, view);
        return view;

    }

    // Set Selected Item
    public View setSelected(View view, int pos) {
        if (previousPos != null && previousView != null) {
            if (theme.equals(HomeFragment.THEME.Dark.name())) {
                if (previousPos % 2 == 0)
                    previousView.setBackgroundColor(Color.parseColor("#311B92"));
                else
                    previousView.setBackgroundColor(Color.parseColor("#4A148C"));
            } else if (theme.equals(HomeFragment.THEME.Green.name())) {
                if (previousPos % 2 == 0)
                    previousView.setBackground(Utility.getTileBackground(mContext.getResources(), true, R.drawable.try3));
                else
                    previousView.setBackground(Utility.getTileBackground(mContext.getResources(), false, R.drawable.try3));
            } else {
                if (previousPos % 2 == 0)
                    previousView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                else
                    previousView.setBackgroundColor(Color.parseColor("#CCFF99"));
            }
        }
        if (theme.equals(HomeFragment.THEME.Dark.name())) {
            view.setBackgroundColor(Color.parseColor("#004D40"));
        } else if (theme.equals(HomeFragment.THEME.Green.name())) {
            view.setBackgroundResource(R.drawable.calendar_cel_selectl);
        } else {
            view.setBackgroundColor(Color.parseColor("#a9a9a9"));
        }
        previousView = view;
        previousPos = pos;
        return view;
    }

    /**
     * Takes the second space-separated token of each entry and strips its zeros, so "X 04 ..."
     * gives "4". An entry without a space throws.
     */
    private void setHolidayNumbers() {
        holidayNumbers = new ArrayList<>();
        for (String holidayData : holidayOfTheMonth) {
            String[] holidayParts = holidayData.split(" ");
            holidayNumbers.add(holidayParts[1].replaceFirst("^0*", ""));
        }
    }

    /**
     * Rebuilds the whole grid from month, which must already be on the 1st; it runs from the
     * constructor and must be called again to pick up new holiday data.
     */
    public void refreshDays() {
        // clear items
        items.clear();
        dayString.clear();

        pmonth = (GregorianCalendar) month.clone();

        firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
        int month_s = month.get(GregorianCalendar.MONTH);
        int year_s = month.get(GregorianCalendar.YEAR);
        // Seven listed months in 2021 and 2022 use a fixed row count. Any other month gets 5 rows
        // if its 1st falls before Thursday, or else the calendar's maximum week of the month.
        if (month_s == GregorianCalendar.JANUARY && year_s == 2021) {
            maxWeeknumber = 6;
        } else if (month_s == GregorianCalendar.MAY && year_s == 2021) {
            maxWeeknumber = 6;
        } else if (month_s == GregorianCalendar.OCTOBER && year_s == 2021) {
            maxWeeknumber = 6;
        } else if (month_s == GregorianCalendar.JANUARY && year_s == 2022) {
            maxWeeknumber = 6;
        } else if (month_s == GregorianCalendar.APRIL && year_s == 2022) {
            maxWeeknumber = 5;
        } else if (month_s == GregorianCalendar.JULY && year_s == 2022) {
            maxWeeknumber = 6;
        } else if (month_s == GregorianCalendar.OCTOBER && year_s == 2022) {
            maxWeeknumber = 6;
        } else if(firstDay < GregorianCalendar.THURSDAY){
            maxWeeknumber = 5;
        }else{
            maxWeeknumber = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
        }
        mnthlength = maxWeeknumber * 7;
        maxP = getMaxP();
        // Example: firstDay 4 and a 30-day previous month give calMaxP 27, so the grid starts on
        // the 28th of that month.
        calMaxP = maxP - (firstDay - 1);
        pmonthmaxset = (GregorianCalendar) pmonth.clone();
        // When firstDay is 1, calMaxP equals maxP, and day maxP + 1 rolls over to the 1st of the
        // current month, so there are no leading grey days.
        pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

        // Fills exactly mnthlength consecutive dates, stepping one day at a time so month and year
        // boundaries roll over on their own.
        for (int n = 0; n < mnthlength; n++) {
            itemvalue = df.format(pmonthmaxset.getTime());
            pmonthmaxset.add(GregorianCalendar.DATE, 1);
            dayString.add(itemvalue);
        }
        // Runs last, because it reads the holidayOfTheMonth list held at this point.
        setHolidayNumbers();
    }

    /**
     * Side effect: moves pmonth to the 1st of the previous month (January wraps to December of the
     * year before) and returns that month's length.
     */
    private int getMaxP() {
        int maxP;
        if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
            pmonth.set((month.get(GregorianCalendar.YEAR) - 1),
                    month.getActualMaximum(GregorianCalendar.MONTH), 1);
        } else {
            pmonth.set(GregorianCalendar.MONTH,
                    month.get(GregorianCalendar.MONTH) - 1);
        }
        maxP = pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        return maxP;
    }
}
