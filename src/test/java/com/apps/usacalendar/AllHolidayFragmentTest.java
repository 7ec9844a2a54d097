/*
 * Robolectric tests of the all-holidays list opened from the options menu. A local server, started
 * once for the class on a free port and serving files under stubs/server/details, answers both
 * lookups. Its address goes into the wiki.url and timedate.url properties, which the fetch tasks
 * read on each request. Each test starts MainActivity through HomeFragmentTest.start, opens the
 * list and taps rows. Fetches run on AsyncTask threads, so waitForText polls while draining the
 * main looper.
 */
package com.apps.usacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import detailsserver.DetailsServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class AllHolidayFragmentTest {

    private static HttpServer server;

    @BeforeClass
    public static void startDetailsServer() throws Exception {
        // Port 0 asks for any free port, read back on the next line.
        server = DetailsServer.start(0, Paths.get("stubs/server/details"));
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("wiki.url", address);
        System.setProperty("timedate.url", address);
    }

    @AfterClass
    public static void stopDetailsServer() {
        server.stop(0);
    }

    private static ListView openAllHolidays(MainActivity activity) {
        // Item 0 is the only menu item; idling the looper lets the fragment transaction commit.
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.all_holidays_content);
    }

    /** Taps the row of the given item and returns its view. */
    private static TextView tap(ListView list, String item) {
        @SuppressWarnings("unchecked")
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(item);
        // A fresh row view from the adapter is clicked at its own position, which reaches the
        // list's click listener as a real tap would.
        TextView row = (TextView) list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, 0);
        return row;
    }

    private static void waitForText(TextView row, String text) throws InterruptedException {
        // Up to 100 tries 50 ms apart, about five seconds in all. Each try idles the main looper
        // so onPostExecute can run.
        for (int i = 0; i < 100 && !row.getText().toString().contains(text); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure, the message is the row's last text.
        assertTrue(row.getText().toString(), row.getText().toString().contains(text));
    }

    @Test
    public void listsEveryHolidayInDateOrderAndBackReturns() {
        MainActivity activity = HomeFragmentTest.start();
        // Changes the 2021 map after start and before the list is opened.
        MainActivity.homeFragment.holidayMap2021.put("Mar 17", "St. Patrick's Day#");
        ListView list = openAllHolidays(activity);

        // Items read "d MMM yyyy<:>name". The row shows the date and the name on two lines, as the
        // check on index 11 shows.
        assertEquals(44, list.getAdapter().getCount());
        assertEquals("1 Jan 2021<:>New Year's Day", list.getAdapter().getItem(0));
        assertEquals("4 Jul 2021<:>Independence Day", list.getAdapter().getItem(11));
        // An observed day follows its holiday in date order.
        assertEquals("5 Jul 2021<:>Independence Day (observed)", list.getAdapter().getItem(12));
        assertEquals("31 Dec 2022<:>New Year's Eve", list.getAdapter().getItem(43));
        assertEquals("4 Jul 2021\nIndependence Day", ((TextView) list.getAdapter().getView(11, null, list)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.adView2).getVisibility());

        // The list was added to the back stack, so Back restores the calendar grid.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.gridview));
    }

    @Test
    public void tappingARowFetchesItsDetailsAndASecondTapCollapsesIt() throws Exception {
        ListView list = openAllHolidays(HomeFragmentTest.start());

        TextView row2021 = tap(list, "4 Jul 2021<:>Independence Day");
        waitForText(row2021, "adoption of the Declaration of Independence");
        TextView row2022 = tap(list, "24 Nov 2022<:>Thanksgiving Day");
        waitForText(row2022, "fourth Thursday of November");

        // A second click on an expanded row goes back to the plain date and name.
        list.performItemClick(row2021, 11, 0);
        assertEquals("4 Jul 2021\nIndependence Day", row2021.getText().toString());
    }

    @Test
    public void aNameWithoutAPageOrAFailedRequestSaysNoDetails() throws Exception {
        ListView list = openAllHolidays(HomeFragmentTest.start());

        waitForText(tap(list, "31 Oct 2021<:>Halloween"), "No details found for Halloween.");

        // Opening and closing a socket leaves a local port with nothing listening, so the request
        // fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("timedate.url", "http://127.0.0.1:" + closed.getLocalPort());
        try {
            waitForText(tap(list, "31 Oct 2022<:>Halloween"), "No details found for Halloween.");
        } finally {
            // Restores the server's address for later tests, since system properties are shared by
            // the whole process.
            System.setProperty("timedate.url", "http://127.0.0.1:" + server.getAddress().getPort());
        }
    }
}
