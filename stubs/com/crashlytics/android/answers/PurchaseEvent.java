// Stand-in for Crashlytics Answers' PurchaseEvent (no analytics are sent here): a purchase was
// made.
package com.crashlytics.android.answers;

public class PurchaseEvent {

    @Override
    public String toString() {
        return "purchase";
    }
}
