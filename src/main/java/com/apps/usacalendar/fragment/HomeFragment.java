/*
 * Builds the calendar screen from a raw resource of holidays for 2021 and 2022, read once in
 * onCreate into two maps keyed by "Mon dd". Each refreshCalendar picks the map for the shown year,
 * keeps the shown month's entries in day order, and feeds them to the grid's CalendarAdapter and
 * to PageFragment. The month spinner, the date picker and setGoToMonth all move the one month
 * object that the adapter also holds, so it must change before refreshCalendar runs. Tapping a day
 * of the shown month opens a popup with that day's names. Other screens read the static instance,
 * theme and typeface.
 */
package com.apps.usacalendar.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.apps.usacalendar.CalendarAdapter;
import com.apps.usacalendar.R;
import com.apps.usacalendar.utils.Constants;
import com.apps.usacalendar.utils.DBHandler;
import com.apps.usacalendar.utils.PageAdapter;
import com.apps.usacalendar.utils.PageFragment;
import com.apps.usacalendar.utils.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The calendar: a month grid, the month's holiday table and the favorites and news pages.
 */
public class HomeFragment extends Fragment {

    public enum THEME { Dark, Green, Red }

    /**
     * The most recently constructed instance. AllHolidayFragment and Favorite read it when they
     * are constructed.
     */
    public static HomeFragment instance;
    public static Typeface typeface = Typeface.SANS_SERIF;
    /**
     * Shared by all instances; refreshCalendar hands it to the adapter, so a new value shows on
     * the next refresh.
     */
    public static String theme = THEME.Dark.name();

    public DBHandler dbHandler;
    /**
     * Keys are "Mon dd", e.g. "Jul 04". Values are the day's names joined by '#', where "^!" marks
     * a federal holiday and "^~" another marked day.
     */
    public Map<String, String> holidayMap2021 = new HashMap<>();
    public Map<String, String> holidayMap2022 = new HashMap<>();
    /**
     * The month shown. The grid's CalendarAdapter keeps this same object.
     */
    public GregorianCalendar month;
    /**
     * The shown year as text, e.g. "2021", set by refreshCalendar and used to pick the holiday
     * map.
     */
    public String _year;
    /**
     * The shown month's entries as "Mon dd :names", in day order.
     */
    public ArrayList<String> holidayOfTheMonth = new ArrayList<>();
    public View calendarView;

    /**
     * Keys of the shown month's days whose names carry "^!" or "^~". The adapter was given this
     * same set, so refreshCalendar clears and refills it rather than replacing it.
     */
    private final Set<String> favOfTheMonth = new HashSet<>();
    private CalendarAdapter adapter;
    /**
     * Kept so the next tap can dismiss the open popup before showing its own.
     */
    private PopupWindow popup;

    /**
     * Each construction overwrites instance, so the newest HomeFragment is the one other screens
     * read.
     */
    public HomeFragment() {
        instance = this;
    }

    /**
     * The base text size in sp that the screens add to.
     */
    public int getTextSize() {
        return 14;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, which reads the stored theme through it.
        dbHandler = new DBHandler(getContext());
        loadHolidays();
    }

    /**
     * Reads res/raw/holidays, one day a line: "year|Mon dd|names".
     */
    private void loadHolidays() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getResources().openRawResource(R.raw.holidays), "UTF-8"));
            String line;
            // A line "2021|Jul 04|..." goes into holidayMap2021 under "Jul 04". Any year other
            // than 2021 goes into holidayMap2022, and a repeated day replaces the earlier line.
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|");
                (parts[0].equals("2021") ? holidayMap2021 : holidayMap2022).put(parts[1], parts[2]);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        calendarView = inflater.inflate(R.layout.fragment_home, container, false);
        String storedTheme = dbHandler.getMetaValue("theme");
        // A stored theme name overrides the static value; with none stored, Dark is used.
        theme = (storedTheme != null) ? storedTheme : THEME.Dark.name();

        // Today's month when the list holds it, else the list's first month.
        SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM yyyy", Locale.US);
        List<String> months = Arrays.asList(getResources().getStringArray(R.array.months));
        // -1 when today's month, formatted in Locale.US as e.g. "January 2021", is not in
        // R.array.months.
        int monthIndex = months.indexOf(monthFormat.format(new Date()));
        // When today's month is listed, month keeps today's date and time, not the first of the
        // month.
        month = new GregorianCalendar();
        if (monthIndex < 0) {
            monthIndex = 0;
            // Parsing the month text gives its first day, so month becomes e.g. January 1, 2021.
            month.setTime(monthFormat.parse(months.get(0), new ParsePosition(0)));
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The adapter keeps month and favOfTheMonth by reference. holidayOfTheMonth is replaced on
        // each refresh and sent again through setHolidayOfTheMonth.
        adapter = new CalendarAdapter(getContext(), month, holidayOfTheMonth, favOfTheMonth,
                metrics.widthPixels, metrics.heightPixels, theme, getTextSize());
        GridView grid = calendarView.findViewById(R.id.gridview);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dayString entries are "yyyy-MM-dd": "2021-01-18" splits into 2021, 01 and 18.
                String[] day = CalendarAdapter.dayString.get(position).split("-");
                // Days of the months before and after open nothing.
                if (Integer.parseInt(day[1]) != month.get(Calendar.MONTH) + 1) {
                    return;
                }
                Date date = new GregorianCalendar(Integer.parseInt(day[0]), Integer.parseInt(day[1]) - 1,
                        Integer.parseInt(day[2])).getTime();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // For "2021-01-18" this passes key "2021_01_18", title "Jan 18" and "Monday", with
                // the cell's top-left screen corner as the popup's position.
                showPopup(getContext(), new Point(location[0], location[1]), day[0] + "_" + day[1] + "_" + day[2],
                        Constants.getMonthName(Integer.parseInt(day[1])) + " " + day[2],
                        new SimpleDateFormat("EEEE").format(date), position, view);
            }
        });
        // Must come after the adapter is created, since refreshCalendar writes into it.
        refreshCalendar();

        Spinner monthList = calendarView.findViewById(R.id.month_list);
        // Matches the spinner to the month chosen above, index 0 when today's month is not listed.
        monthList.setSelection(monthIndex);
        monthList.setOnItemSelectedListener(new MyMonthSelectedListener(this));
        Spinner themeList = calendarView.findViewById(R.id.theme_list);
        themeList.setSelection(Arrays.asList(getResources().getStringArray(R.array.themes)).indexOf(theme));
        themeList.setOnItemSelectedListener(new MyThemeSelectedListener(this));

        calendarView.findViewById(R.id.go_to_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the first day of the shown month. Its monthOfYear is
                // zero-based and passed on unchanged; a failure there is only printed.
                new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            Utility.showCalendarForData(year, monthOfYear, dayOfMonth, HomeFragment.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, month.get(Calendar.YEAR), month.get(Calendar.MONTH), 1).show();
            }
        });

        ViewPager pager = calendarView.findViewById(R.id.pager);
        // Uses the child fragment manager, so the pages live inside this fragment's lifecycle.
        pager.setAdapter(new PageAdapter(getChildFragmentManager()));
        return calendarView;
    }

    /**
     * zeroBasedMonth as in Calendar: (2022, 10) goes to November 2022.
     */
    public void setGoToMonth(int year, int zeroBasedMonth) {
        // Only moves the date; nothing is redrawn until refreshCalendar runs.
        month.set(year, zeroBasedMonth, 1);
    }

    /**
     * Shows the month in the grid and in the holiday table, in the current theme.
     */
    public void refreshCalendar() {
        _year = String.valueOf(month.get(Calendar.YEAR));
        // Any other year gets an empty map, so the grid shows the month with no holidays.
        Map<String, String> holidayMap = _year.equals("2021") ? holidayMap2021
                : _year.equals("2022") ? holidayMap2022 : new HashMap<String, String>();
        String monthName = Constants.getMonthName(month.get(Calendar.MONTH) + 1);
        // A new list on every call, which is why it is handed to the adapter again below.
        holidayOfTheMonth = new ArrayList<>();
        favOfTheMonth.clear();
        // TreeMap sorts the keys as text. With zero-padded days, "Jul 04" comes before "Jul 05"
        // and "Jul 15", which gives day order within the month.
        for (Map.Entry<String, String> entry : new TreeMap<>(holidayMap).entrySet()) {
            // The three-letter prefix picks the month: "Jul" keeps "Jul 04" but not "Jun 19".
            if (entry.getKey().startsWith(monthName)) {
                holidayOfTheMonth.add(entry.getKey() + " :" + entry.getValue());
                if (entry.getValue().contains("^!") || entry.getValue().contains("^~")) {
                    favOfTheMonth.add(entry.getKey());
                }
            }
        }
        // The theme and the new rows reach the adapter before refreshDays and
        // notifyDataSetChanged, so the redraw uses this month's data.
        adapter.setTheme(theme);
        adapter.setHolidayOfTheMonth(holidayOfTheMonth);
        adapter.refreshDays();
        adapter.notifyDataSetChanged();
        // Passes null where showPopup passes the tapped day's title.
        PageFragment.showHolidays(null);
    }

    /**
     * Shows the day's holidays in a popup at p, selects the day's cell and highlights the day in
     * the holiday table. title is the day's key, e.g. "Jul 04".
     */
    public void showPopup(Context context, Point p, String dateKey, String title, String dayOfWeek,
                          int location, View view) {
        // location is the tapped cell's grid position, given to the adapter along with the cell
        // view.
        adapter.setSelected(view, location);
        PageFragment.showHolidays(title);
        // Only holidayOfTheMonth is searched, so the result comes from the shown month's rows. In
        // the text below, '#' separators become line breaks, and an empty result shows
        // R.string.no_holiday instead.
        String holidays = Utility.getHolidayForDay(title, holidayOfTheMonth).trim();
        TextView text = new TextView(context);
        text.setPadding(20, 20, 20, 20);
        text.setTextSize(getTextSize());
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.parseColor("#FFF9C4"));
        text.setText(Html.fromHtml("<b>" + title + ", " + dayOfWeek + "</b><br/>"
                + (holidays.isEmpty() ? getString(R.string.no_holiday) : holidays.replace("#", "<br/>"))));
        // Keeps at most one day popup open.
        if (popup != null) {
            popup.dismiss();
        }
        // Focusable, so the popup takes input focus from the activity while it shows.
        popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.showAtLocation(calendarView, Gravity.NO_GRAVITY, p.x, p.y);
    }
}
