/*
 * Tests that a data message sent to HolidayFirebaseMessagingService becomes a notification with
 * the right title, text, big picture and tap intent, and that MainActivity's news page shows the
 * news such an intent carries. One loopback HTTP server, started before the tests and stopped
 * after them, serves a small PNG so that image downloads have something to fetch; every test uses
 * its URL. Messages go through receive, which starts the service and then polls the notification
 * manager, because the message is handled on a worker thread rather than during the start call.
 */
package com.apps.usacalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {

    /**
     * Started in serveAnImage and stopped in stopServing, so it lives for the whole class and all
     * tests share it.
     */
    private static HttpServer images;
    private static String imageUrl;

    @BeforeClass
    public static void serveAnImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 RGB image encoded as PNG in memory; png.size() is its byte count and becomes the
        // Content-Length below.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 takes any free loopback port, so runs never clash over a fixed port; the port
        // actually chosen is read back when building imageUrl.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/large.png", exchange -> {
            // The declared length must equal what writeTo sends, which holds because both come
            // from the same buffer.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        images.start();
        imageUrl = "http://127.0.0.1:" + images.getAddress().getPort() + "/large.png";
    }

    @AfterClass
    public static void stopServing() {
        images.stop(0);
    }

    /**
     * Starts the service with flags 0 and startId 1, then polls up to 100 times at 50 ms, about 5
     * seconds, until any notification appears; it returns the one posted under id 0, so the
     * service must post under that id.
     */
    private static Notification receive(Intent message) throws InterruptedException {
        Robolectric.buildService(HolidayFirebaseMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void aMessageWithAClickActionBecomesANotificationThatOpensTheNews() throws Exception {
        // body1 is the text shown in the notification, while body2 and image2 are not shown but
        // passed on to the tap intent as body and imageL, as the asserts below expect.
        Notification notification = receive(new Intent().putExtra("title", "Holiday news")
                .putExtra("body1", "Read on").putExtra("body2", "Parades <b>today</b>")
                .putExtra("image2", imageUrl).putExtra("click_action", "com.apps.usacalendar.NEWS"));

        assertEquals("Holiday news", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Read on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.apps.usacalendar.NEWS", tap.getAction());
        assertEquals("Parades <b>today</b>", tap.getStringExtra("body"));
        assertEquals(imageUrl, tap.getStringExtra("imageL"));
        // The message carries no small image, so the tap intent has no imageS at all.
        assertNull(tap.getStringExtra("imageS"));
        // Resolving the tap intent checks that an activity in the manifest takes the NEWS action
        // and that it is MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void aMessageWithOnlyATitleStillNotifiesAndOpensTheApp() throws Exception {
        // With only a title there is no image to download, no picture, and the tap intent names
        // MainActivity directly by component.
        Notification notification = receive(new Intent().putExtra("title", "Hello"));

        assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static MainActivity showNewsPage(Intent intent) {
        // Switches the pager to item 2, the news page here, then idles the main looper so the
        // page's views are created and filled before the caller looks them up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theNewsPageShowsTheNewsThatOpenedTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opened without news, the page shows its placeholder title.
        MainActivity plain = showNewsPage(new Intent(app, MainActivity.class));
        assertEquals("No news has come yet", ((TextView) plain.findViewById(R.id.news_title)).getText().toString());

        // Imitates the intent a tapped notification sends; setPackage keeps it resolving inside
        // this app.
        MainActivity opened = showNewsPage(new Intent("com.apps.usacalendar.NEWS").setPackage(app.getPackageName())
                .putExtra("title", "Holiday news").putExtra("body", "Parades <b>today</b>").putExtra("imageL", imageUrl));
        ImageView image = opened.findViewById(R.id.news_image_large);
        // The image loads off the main thread, so each pass sleeps 50 ms and idles the looper to
        // run whatever was posted, giving up after about 5 seconds.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals("Holiday news", ((TextView) opened.findViewById(R.id.news_title)).getText().toString());
        // The body is shown as HTML, so "Parades <b>today</b>" appears with its tags removed as
        // "Parades today".
        assertEquals("Parades today", ((TextView) opened.findViewById(R.id.news_body)).getText().toString());
    }
}
