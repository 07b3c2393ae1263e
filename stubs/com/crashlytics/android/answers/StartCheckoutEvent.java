// Stand-in for Crashlytics Answers' StartCheckoutEvent (no analytics are sent here): a checkout
// was started.
package com.crashlytics.android.answers;

public class StartCheckoutEvent {

    @Override
    public String toString() {
        return "start checkout";
    }
}
