/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * six string fields from the data payload and passes them to sendNotification. That method builds
 * the tap intent, loads both images through Utility, creates the notification channel on Android 8
 * and later, and posts the notification. Only keys from the data payload are read.
 */
package com.apps.usacalendar;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.apps.usacalendar.utils.Utility;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class HolidayFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessageService";
    /**
     * Overwritten for each message, so they hold the images of the latest one.
     */
    Bitmap bitmapSmall;
    Bitmap bitmapLarge;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // A missing key arrives as null. body2 is not shown in the notification; it only travels
        // as an extra on the custom-action intent.
        sendNotification(remoteMessage.getData().get("title"),
                remoteMessage.getData().get("body1"),
                remoteMessage.getData().get("body2"),
                remoteMessage.getData().get("image1"),
                remoteMessage.getData().get("image2"),
                remoteMessage.getData().get("click_action"));
    }

    private void sendNotification(String title, String bodyTop, String body, String image1, String image2, String clickAction) {
        Intent intent;
        // A non-empty click_action becomes an implicit intent with that action and carries the
        // text and image URLs as extras. Otherwise the tap opens MainActivity with no extras.
        if(clickAction != null && clickAction.length() > 0){
            intent = new Intent(clickAction);
            intent.putExtra("title", title);
            intent.putExtra("body", body);
            intent.putExtra("imageS", image1);
            intent.putExtra("imageL", image2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else {
            intent = new Intent(this, MainActivity.class);
        }
        // The first image becomes the large icon, and the second becomes the expanded picture when
        // it loads.
        bitmapSmall = Utility.getBitmapfromUrl(image1);
        bitmapLarge = Utility.getBitmapfromUrl(image2);
        // Request code 0 and FLAG_ONE_SHOT: the pending intent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_ONE_SHOT
        );
        String channelId = "my_channel_id_01";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // On Android 8 and later, the channel must exist before notify. Creating it again with the
        // same id does not reset the importance, lights or vibration the system already holds for
        // it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Holiday Notifications";  // The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(bitmapSmall)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(title == null ? null : Html.fromHtml(title))
                        .setContentText(bodyTop == null ? null : Html.fromHtml(bodyTop))
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);
        // The expanded picture style is set only when the second image loaded; otherwise the
        // notification shows plain text.
        if(bitmapLarge != null){
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmapLarge));
        }
        // Every message posts under id 0, so a new notification replaces the previous one instead
        // of adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
