/*
 * Turns incoming FCM messages into tappable notifications that open SlideUpActivity.
 * onMessageReceived logs each message's id, notification and data, then passes every message to
 * handleDataMessage. That method acts only on data carrying "pkg": it reads the payload fields and
 * hands them to showNotification, which puts them into intent extras, wraps them in a
 * PendingIntent and posts the notification under a random id.
 */
package com.zalvatro.heziskined;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Log.d("MyFMService",
                "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d("MyFMService",
                "FCM Notification Message: " + remoteMessage.getNotification());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.getData());
        // Handle data message
        handleDataMessage(remoteMessage);

    }

    /**
     * Messages without a "pkg" data key produce no notification. Any other key that is absent
     * comes back from get as null and is passed on as a null extra.
     */
    public void handleDataMessage(final RemoteMessage message) {


        // Notification
        if (message.getData().containsKey("pkg")) {

            final String pkg = message.getData().get("pkg");
            final String title = message.getData().get("title");
            final String notificationText =
                    message.getData().get("message");

            final String textMessage =
                    message.getData().get("textmessage");
            final String isonlymessage =
                    message.getData().get("isonlymessage");
            // Defaults to an empty string rather than null, so the contains check in
            // showNotification has a string to test when the key is absent.
            String isdailyFreeSkin = "";
            if (message.getData().containsKey("isdailyfreeskin")) {
                isdailyFreeSkin =
                        message.getData().get("isdailyfreeskin");

            }
            final String img = message.getData().get("img");
            showNotification(pkg, img, title, notificationText,
                    textMessage, isonlymessage, isdailyFreeSkin);

        }


    }


    private void showNotification(final String pkg, final String img, final String title,
                                  final String notificationText, final String textMessage,
                                  final String isonlymessage, final String isdailyFreeSkin) {

        final Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        final NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        final Intent downloadIntent =
                new Intent(MyFirebaseMessagingService.this, SlideUpActivity.class);
        // If SlideUpActivity is already on top of its task, CLEAR_TOP with SINGLE_TOP delivers
        // this intent to that existing instance instead of creating another one.
        downloadIntent
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Uses contains, not equals, so any value with "true" inside it, such as "istrue", counts.
        // Exactly one of the "isdailyfreeskin" or "isDownload" extras is set.
        if (isdailyFreeSkin.contains("true")) {
            downloadIntent.putExtra("isdailyfreeskin", "true");
        } else {
            downloadIntent.putExtra("isDownload", "yes");
        }
        downloadIntent.putExtra("pkg", pkg);
        downloadIntent.putExtra("img", img);
        downloadIntent.putExtra("title", title);
        downloadIntent.putExtra("textmessage", textMessage);
        downloadIntent.putExtra("isonlymessage", isonlymessage);
        // Random id so each notification is shown separately
        int randomPIN = (int) (Math.random() * 9000) + 1000;
        Log.d("MyFMService", "randomPIN: " + randomPIN);
        // The id is also the request code, so each notification keeps its own PendingIntent and
        // tapping an older notification opens its own data.
        final PendingIntent pendingDownloadIntent =
                PendingIntent.getActivity(this, randomPIN, downloadIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);


        // BigTextStyle shows the full message when the notification is expanded, while
        // setContentText gives the collapsed line. setAutoCancel removes the notification once it
        // is tapped.
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.notification).setContentTitle(title).setSound(defaultSoundUri)
                        .setAutoCancel(true).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText)).setContentText(notificationText);

        mBuilder.setContentIntent(pendingDownloadIntent);

        // Posting under the same random id used as the request code keeps the notification paired
        // with its own PendingIntent.
        mNotifyMgr.notify(randomPIN, mBuilder.build());

    }
}
