/*
 * Robolectric tests of the calendar screen: grid cells, the month's holiday table, the day popup,
 * the month and theme spinners, the go-to-date picker and the favorites page. start builds and
 * resumes a MainActivity and drains the main looper; AllHolidayFragmentTest uses it too. The
 * helpers find grid cells by their "yyyy-MM-dd" position in CalendarAdapter.dayString, read table
 * rows as day plus names, and read the text of the newest popup.
 */
package com.apps.usacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.apps.usacalendar.fragment.Favorite;
import com.apps.usacalendar.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    static MainActivity start() {
        // setup runs the activity through create, start and resume. idle then runs the work posted
        // meanwhile, such as the fragment commit.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static TextView cell(MainActivity activity, String date) {
        GridView grid = activity.findViewById(R.id.gridview);
        // Uses the date's position in dayString as the grid child index.
        return grid.getChildAt(CalendarAdapter.dayString.indexOf(date)).findViewById(R.id.holi);
    }

    /** The holiday table's rows as "day name". */
    private static List<String> table(MainActivity activity) {
        TableLayout table = activity.findViewById(R.id.holiholi);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Column 0 holds the day and column 1 the names, giving e.g. "01 New Year's Day".
            rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    private static String popup() {
        // The popup's content is the one TextView built in showPopup: the title line, then the
        // names.
        return ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getText().toString();
    }

    private static void goToDate(MainActivity activity, int year, int month, int day) {
        activity.findViewById(R.id.go_to_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Pressing OK calls onDateSet. month is zero-based, like the Calendar constants the tests
        // pass.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheFirstListedMonthWithItsHolidaysAndRecordings() throws Exception {
        File recordings = new File(Environment.getExternalStorageDirectory(), "HolidaCal");
        recordings.mkdirs();
        // The file name has the "yyyy_MM_dd" form of the key the grid passes to showPopup.
        new File(recordings, "2021_01_05.3gp").createNewFile();
        MainActivity activity = start();

        // Expects the first listed month, which onCreateView falls back to when today's month is
        // not listed.
        assertEquals("January 2021", ((Spinner) activity.findViewById(R.id.month_list)).getSelectedItem().toString());
        // A cell holds the first four characters of the day's names: "New " for New Year's Day,
        // "Mart" for Martin Luther King Jr. Day.
        assertEquals("New ", cell(activity, "2021-01-01").getText().toString());
        assertEquals("Mart", cell(activity, "2021-01-18").getText().toString());
        assertEquals("", cell(activity, "2021-01-19").getText().toString());
        assertEquals(Arrays.asList("01 New Year's Day", "18 Martin Luther King Jr. Day"), table(activity));
        GridView grid = activity.findViewById(R.id.gridview);
        TextView recorded = grid.getChildAt(CalendarAdapter.dayString.indexOf("2021-01-05")).findViewById(R.id.date);
        // Index 2 is the right-hand drawable, expected on the day that has a recording file.
        assertNotNull(recorded.getCompoundDrawables()[2]);
    }

    @Test
    public void pickingAMonthShowsItsGridAndHolidays() {
        MainActivity activity = start();

        ((Spinner) activity.findViewById(R.id.month_list)).setSelection(22);
        // Index 22, counted from January 2021, is November 2022.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Vete", cell(activity, "2022-11-11").getText().toString());
        assertEquals("Than", cell(activity, "2022-11-24").getText().toString());
        assertEquals(Arrays.asList("11 Veterans Day", "24 Thanksgiving Day"), table(activity));

        ((Spinner) activity.findViewById(R.id.month_list)).setSelection(18);
        // Index 18 is July 2022; its cells must include July 31.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CalendarAdapter.dayString.contains("2022-07-31"));
    }

    @Test
    public void aPickedThemeRecoloursAndIsStillThereAfterARestart() {
        MainActivity activity = start();
        Spinner themes = activity.findViewById(R.id.theme_list);

        // Index 1 of the theme list is Green.
        themes.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Green", HomeFragment.theme);
        GridView grid = activity.findViewById(R.id.gridview);
        // Themed grid cells and table rows have bitmap backgrounds.
        assertTrue(grid.getChildAt(3).getBackground() instanceof BitmapDrawable);
        TableLayout table = activity.findViewById(R.id.holiholi);
        assertTrue(table.getChildAt(0).getBackground() instanceof BitmapDrawable);

        themes.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The new activity reads the stored "theme" row back in onCreateView, so Red is both
        // selected and the static value.
        MainActivity restarted = start();
        assertEquals("Red", ((Spinner) restarted.findViewById(R.id.theme_list)).getSelectedItem().toString());
        assertEquals("Red", HomeFragment.theme);
    }

    @Test
    public void tappingADayOrATableRowShowsItsHolidays() {
        MainActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridview);

        int position = CalendarAdapter.dayString.indexOf("2021-01-18");
        // The click goes through the grid's listener, which ignores days outside the shown month.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        assertEquals("Jan 18, Monday\nMartin Luther King Jr. Day", popup());

        position = CalendarAdapter.dayString.indexOf("2021-01-05");
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // A day with no entry shows the no_holiday text.
        assertEquals("Jan 05, Tuesday\nNo holiday or event on this day", popup());

        TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.holiholi)).getChildAt(0);
        // Tapping a table row's name cell also opens that day's popup.
        row.getChildAt(1).performClick();
        assertEquals("Jan 01, Friday\nNew Year's Day", popup());
    }

    @Test
    public void goingToADateShowsItsMonthAndPopupWithinTheSupportedYears() {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.month_list)).setSelection(1);
        // Moves to February 2021 first, so the picker must change both the year and the month.
        shadowOf(Looper.getMainLooper()).idle();

        goToDate(activity, 2021, Calendar.DECEMBER, 31);
        // Two names joined by '#' show on separate lines.
        assertEquals("Dec 31, Friday\nNew Year's Day (observed)\nNew Year's Eve", popup());

        goToDate(activity, 2022, Calendar.NOVEMBER, 11);
        assertEquals(Calendar.NOVEMBER, MainActivity.homeFragment.month.get(Calendar.MONTH));
        assertEquals(Arrays.asList("11 Veterans Day", "24 Thanksgiving Day"), table(activity));
        assertEquals("Nov 11, Friday\nVeterans Day", popup());

        // 2025 is outside the two years in the data, so a toast shows and the month stays at
        // November 2022.
        goToDate(activity, 2025, Calendar.JANUARY, 1);
        assertEquals("Only event/holiday for 2021-2022 are supported!", ShadowToast.getTextOfLatestToast());
        assertEquals(2022, MainActivity.homeFragment.month.get(Calendar.YEAR));
    }

    @Test
    public void favoritesListTheMarkedHolidaysOfBothYearsInDateOrder() throws Exception {
        MainActivity activity = start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // Page 1 of the pager is the favorites page.
        shadowOf(Looper.getMainLooper()).idle();

        TableLayout table = Favorite.favoriteView.findViewById(R.id.fav_content);
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy", Locale.US);
        List<Date> dates = new ArrayList<>();
        // Rows come in pairs, a date row and then a name row, hence the step of 2.
        for (int i = 0; i < table.getChildCount(); i += 2) {
            dates.add(format.parse(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(0)).getText().toString()));
        }
        List<Date> sorted = new ArrayList<>(dates);
        sorted.sort(null);
        // Comparing parsed dates checks real date order, which text order would break: "10 Jan"
        // sorts before "2 Jan".
        assertEquals(sorted, dates);
        // 28 marked days across both years; the last one is 26 Dec 2022.
        assertEquals(28, dates.size());
        // Row 1 holds the name of the first favorite.
        assertEquals("New Year's Day", ((TextView) ((TableRow) table.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals(format.parse("26 Dec 2022"), dates.get(27));
    }
}
