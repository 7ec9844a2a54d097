/*
 * Checks Utility.readCalendarEvent against a fake calendar provider registered under the authority
 * "com.android.calendar", and that Constants' month names and two-digit month numbers map to each
 * other. readCalendarEvent returns the titles and fills Utility's static lists startDates,
 * endDates and descriptions, which the test reads after the call; index i in each list belongs to
 * the same event.
 */
package com.apps.usacalendar;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.apps.usacalendar.utils.Constants;
import com.apps.usacalendar.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    /** Stands in for the device calendar's events. */
    public static class CalendarEvents extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, selection, arguments and sort order and always returns the same
            // three rows; each row has six values, so the caller's projection must name exactly
            // six columns in that order or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 2021-07-04 and 2021-07-05 at noon UTC
            cursor.addRow(new Object[]{1, "Picnic", "In the park", "1625400000000", "1625486400000", "Park"});
            // Start and end are the same instant, so both dates come out as 2021-12-20.
            cursor.addRow(new Object[]{1, "Dentist", "Check-up", "1640001600000", "1640001600000", "Town"});
            // A recurring event has no end
            cursor.addRow(new Object[]{1, "Yoga", "Weekly", "1640001600000", null, "Gym"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void readCalendarEventReadsTheDevicesEvents() {
        Robolectric.setupContentProvider(CalendarEvents.class, "com.android.calendar");

        assertEquals(Arrays.asList("Picnic", "Dentist", "Yoga"), Utility.readCalendarEvent(RuntimeEnvironment.getApplication()));
        assertEquals(Arrays.asList("2021-07-04", "2021-12-20", "2021-12-20"), Utility.startDates);
        // The missing end stays in the list as null instead of being dropped, which keeps the
        // lists aligned by index.
        assertEquals(Arrays.asList("2021-07-05", "2021-12-20", null), Utility.endDates);
        assertEquals(Arrays.asList("In the park", "Check-up", "Weekly"), Utility.descriptions);
    }

    @Test
    public void monthNamesAndNumbersMatch() {
        // Round trip for every month: number to name to number, e.g. 9 gives "Sep", which gives
        // "09", which parses back to 9.
        for (int month = 1; month <= 12; month++) {
            assertEquals(month, Integer.parseInt(Constants.getMonthInt(Constants.getMonthName(month))));
        }
        assertEquals("Jan", Constants.getMonthName(1));
        // Numbers come back zero-padded to two digits.
        assertEquals("09", Constants.getMonthInt("Sep"));
    }
}
