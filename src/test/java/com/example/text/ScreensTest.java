/*
 * Robolectric tests that start two small screens through explicit intents: the list screen
 * (MainActivity of this package) and com.example.oppom3d.MainActivity. setUp writes fixed values
 * into static fields of cityget, mypop, textget and customdialog before every test, because
 * statics outlive one activity and a value set by one test would otherwise reach the next. The
 * start helper drives each screen through setup(), and the tests then read toasts, view
 * visibility, the list's laid-out rows and the next started activity through Robolectric shadows.
 * Where a screen posts work, the main looper is idled for one second before the asserts.
 */
package com.example.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.oppom3d.backtenspla;
import com.example.oppom3d.cityget;
import com.example.oppom3d.customdialog;
import com.example.oppom3d.textget;
import com.qq.e.ads.banner.BannerView;
import com.zalvatro.heziskined.R;
import com.zalvatro.heziskined.SplashActivity;
import com.zalvatro.heziskined.mypop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The two small com.example screens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Both cityget classes carry a static qq. Every test starts with both false, and only the
        // last test sets them true.
        cityget.qq = false;
        com.zalvatro.heziskined.cityget.qq = false;
        mypop.mmpop = null;
        textget.textgeted = true; // the settings fetch has its own test
        customdialog.nativeExpressADView = null;
    }

    /**
     * Builds the activity from an explicit intent naming the same class and runs setup() (create,
     * start, postCreate, resume, visible), returning the live instance.
     */
    private static Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    @Test
    public void listScreenToastsHidesTextAndShowsThirtyRowsFromRowSeven() {
        Activity activity = start(MainActivity.class);

        // Starting the list screen shows exactly two toasts, and showedToast checks each text.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("分享"));
        assertTrue(ShadowToast.showedToast("我的世界皮肤编辑"));
        assertEquals(View.GONE, activity.findViewById(R.id.happyi).getVisibility());
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The list is taken as the last child of the content frame, so this lookup depends on the
        // screen adding it after its layout.
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        assertTrue(list instanceof msuperlistview);
        // 30 rows, and row 0's view is a TextView reading "haha".
        assertEquals(30, list.getCount());
        assertEquals("haha", ((TextView) list.getAdapter().getView(0, null, list)).getText());
        // Scrolled toward row 7; the last rows fill the screen, so it stops where row 29 ends.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getFirstVisiblePosition() <= 7);
        // 29 is the final index of 30 rows (0..29).
        assertEquals(29, list.getLastVisiblePosition());
    }

    @Test
    public void tapOnARowReleasesAndClicksItOnce() {
        ViewGroup content = (ViewGroup) start(MainActivity.class).findViewById(android.R.id.content);
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        final int[] clicks = new int[1];
        final int[] releases = new int[1];
        // The counters are one-element arrays because a lambda can only capture effectively final
        // locals.
        list.setOnItemClickListener((parent, view, position, id) -> clicks[0]++);
        list.setOnTouchListener((view, event) -> {
            releases[0] += event.getAction() == MotionEvent.ACTION_UP ? 1 : 0;
            // Returning false leaves the event to the list, so it can still perform the item
            // click.
            return false;
        });
        // Child 1 is the second row currently laid out, not adapter position 1, because the list
        // is scrolled. y is that row's vertical middle in list coordinates.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        // DOWN at time 0 and UP at 50 ms at the same point make a tap with no movement.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Idling lets any click the list posted on the up run before the counts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, releases[0]);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void templateScreenWithoutAdsOpensSplashAndClosesOnBack() {
        Activity activity = start(com.example.oppom3d.MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With both qq flags false, the next started activity is SplashActivity and ad_wrapper
        // stays empty.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((RelativeLayout) activity.findViewById(R.id.ad_wrapper)).getChildCount());
        // Back finishes this screen directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void templateScreenWithAdsShowsBannerBackSplashAndExitDialog() {
        cityget.qq = true;
        com.zalvatro.heziskined.cityget.qq = true;
        Activity activity = start(com.example.oppom3d.MainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With both flags true, backtenspla is started instead of SplashActivity.
        assertEquals(backtenspla.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The banner is ad_wrapper's first child, and its own first child is a TextView reading
        // "AD".
        BannerView banner = (BannerView) ((RelativeLayout) activity.findViewById(R.id.ad_wrapper)).getChildAt(0);
        assertEquals("AD", ((TextView) banner.getChildAt(0)).getText());
        // Back now shows a customdialog.
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof customdialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
