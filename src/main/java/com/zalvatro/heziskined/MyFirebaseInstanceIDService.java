/*
 * On each token refresh, logs the new token and subscribes the device to three topics. These are a
 * fixed app-wide topic, one named after the default locale's three-letter ISO language code (also
 * logged as an Answers custom event), and the versioned "mc33" topic, with 33 recorded in
 * AppPreferences. The last two steps sit in separate try blocks whose exceptions are swallowed, so
 * a failure in one does not stop the other.
 */
package com.zalvatro.heziskined;

import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalvatro.heziskined.utils.AppPreferences;

import java.util.Locale;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    private AppPreferences settings;

    @Override
    public void onTokenRefresh() {

        final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "FCM Token: " + refreshedToken);

        final String TOPIC_NAME = "QuickSkinMinecraftEditor";
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_NAME);

        // Language
        try {
            // getISO3Language gives codes such as "eng" for English and throws
            // MissingResourceException when no three-letter code exists, which the empty catch
            // absorbs.
            final String language = Locale.getDefault().getISO3Language();
            FirebaseMessaging.getInstance().subscribeToTopic(language);
            Answers.getInstance().logCustom(
                    new CustomEvent(language));

        } catch (final Exception e) {

        }
        settings = new AppPreferences(getApplicationContext());
        try {
            // The topic name is "mc33", and the same number 33 is stored as the token version code.
            // Keep the two in sync.
            FirebaseMessaging.getInstance().subscribeToTopic(
                    "mc"
                            + 33);
            settings.setTokenVersionCode(33);
        } catch (final Exception e) {

        }
    }
}
