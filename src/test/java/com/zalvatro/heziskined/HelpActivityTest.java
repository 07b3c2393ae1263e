/*
 * Builds HelpActivity with cityget.qq set to true, resets it straight afterwards, then checks the
 * opening of the tip text and that the froban frame holds exactly one child view.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help screen shows the editing tip, and a banner below it when ads are on. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void showsTheHelpTextAndTheBannerWhenAdsAreOn() {
        cityget.qq = true;
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // Reset at once so the true value does not carry into later tests in the same process;
        // EditorTestBase also resets it before each editor test.
        cityget.qq = false;

        String tip = ((TextView) activity.findViewById(R.id.texttip)).getText().toString();
        assertTrue(tip.startsWith("  尊敬的用户您好"));
        assertEquals(1, ((FrameLayout) activity.findViewById(R.id.froban)).getChildCount());
    }
}
