// Stand-in for Crashlytics Answers (no analytics are sent here): each logged event is written to
// the Android log under the tag "Answers".
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i(TAG, event.toString());
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        Log.i(TAG, event.toString());
    }
}
