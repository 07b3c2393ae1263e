/*
 * Feeds RemoteMessage objects to a MyFirebaseMessagingService set up by Robolectric, then inspects
 * what the shadow NotificationManager holds: titles, texts, and the intent saved in each
 * notification's content PendingIntent. A message without a "pkg" entry posts nothing. A message
 * with one opens SlideUpActivity carrying the message data, plus an isDownload extra of "yes" when
 * the daily flag is absent. The token test reads the "FirebaseMessaging" log tag to see topic
 * subscriptions and checks that the stored token version code moves from 21 to 33.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvatro.heziskined.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A push message turns into a notification opening the main screen; a token refresh subscribes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final NotificationManager notifications = (NotificationManager) RuntimeEnvironment
            .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    private void deliver(RemoteMessage message) {
        // A new service instance is set up for each delivery, so no instance field of the service
        // carries over from one message to the next.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(message);
    }

    /** The intent of the notification with this title (the shadow keeps no posting order). */
    private Intent intentOf(String title) {
        // Searches by title because the shadow keeps no posting order. If no notification has this
        // title, the test fails and names it.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void messageWithPkgPostsNotificationOpeningSlideUpWithItsData() {
        // Every data key the service forwards is filled in, so each one can be checked as an extra
        // on the resulting intent.
        deliver(new RemoteMessage.Builder("x").setMessageId("1").addData("pkg", "com.skins.pack")
                .addData("title", "New skins").addData("message", "Get them now")
                .addData("textmessage", "Ten new skins").addData("isonlymessage", "false")
                .addData("img", "http://skins.example/files/p.png").addData("isdailyfreeskin", "true")
                .build());

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New skins", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Get them now", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
        Intent intent = intentOf("New skins");
        assertEquals(SlideUpActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("true", intent.getStringExtra("isdailyfreeskin"));
        // With isdailyfreeskin set to "true", the isDownload extra must be absent.
        assertFalse(intent.hasExtra("isDownload"));
        assertEquals("com.skins.pack", intent.getStringExtra("pkg"));
        assertEquals("http://skins.example/files/p.png", intent.getStringExtra("img"));
        assertEquals("New skins", intent.getStringExtra("title"));
        assertEquals("Ten new skins", intent.getStringExtra("textmessage"));
        assertEquals("false", intent.getStringExtra("isonlymessage"));

        // Without the daily flag the notification opens the promo dialog.
        deliver(new RemoteMessage.Builder("x").addData("pkg", "com.other").addData("title", "Promo")
                .build());
        // A count of two shows that the second message was added rather than replacing the first.
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
        assertEquals("yes", intentOf("Promo").getStringExtra("isDownload"));
        // Each notification opens its own message, the older one too.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Each notification's saved intent must still carry its own title. If both shared one
            // PendingIntent updated in place, the older notification would carry the "Promo" data.
            assertEquals(n.extras.getString(Notification.EXTRA_TITLE),
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("title"));
        }
    }

    @Test
    public void messageWithoutPkgPostsNone() {
        deliver(new RemoteMessage.Builder("x").addData("title", "Hello").addData("message", "m")
                .build());

        // Without a "pkg" entry, nothing is posted even though a title and a message are present.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void tokenRefreshSubscribesTopicsAndStoresVersion33() {
        AppPreferences settings = new AppPreferences(RuntimeEnvironment.getApplication());
        // 21 is the stored value in a fresh application, before any token refresh.
        assertEquals(21, settings.getTokenVersionCode());

        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        List<String> topics = new ArrayList<>();
        // Each log entry under this tag stands for one subscription. Exactly three are expected: a
        // fixed topic, the default locale's three-letter ISO language code, and "mc33".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            topics.add(item.msg);
        }
        assertEquals(3, topics.size());
        assertTrue(topics.contains("subscribed to topic QuickSkinMinecraftEditor"));
        assertTrue(topics.contains("subscribed to topic " + Locale.getDefault().getISO3Language()));
        assertTrue(topics.contains("subscribed to topic mc33"));
        assertEquals(33, settings.getTokenVersionCode());
    }
}
