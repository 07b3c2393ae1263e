/*
 * Robolectric tests that advance the paused main looper's clock with idleFor and check when
 * interstitials and banners appear under the qq flags. setUp starts a local skin server and resets
 * the static state that the ad classes share, so tests do not leak into each other. restoreServer
 * puts back the settings files that tests overwrite. fetchSettings runs the settings fetch and
 * joins the threads it starts, so its results can be asserted.
 */
package com.example.oppom3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.ads.banner.BannerView;
import com.zalvatro.heziskined.R;
import com.zalvatro.heziskined.SkinServerHost;
import com.zalvatro.heziskined.mypop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Set;

import skinserver.SkinServer;

/** Interstitials and banners show only where ads are on; the settings fetch sets the intervals. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private Activity activity;
    private SkinServer server;

    @Before
    public void setUp() throws Exception {
        // settingsFiles maps a request path to the text the server answers with, and the tests
        // change it to feed the settings fetch.
        server = SkinServerHost.start();
        // Both packages have their own qq field and each test sets the one its code path reads;
        // every test starts with both false.
        cityget.qq = false;
        com.zalvatro.heziskined.cityget.qq = false;
        mypop.mmpop = null;
        mypop.runningAc = null;
        mypop.ifpop = true;
        // Resetting the counter makes the turn numbers in the library test start from 1.
        mcontrol.showtimes = 0;
        // The delays in the tests are measured against these values: 2 for intertimes and 750 ms
        // for fasttime.
        textget.intertimes = 2;
        fastinstantial.fasttime = 750;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void restoreServer() {
        // Copying a fresh server's settings overwrites any file a test changed with put.
        server.settingsFiles.putAll(new SkinServer().settingsFiles);
    }

    private static void idleFor(long ms) {
        // Runs every main-looper task that falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void appInterstitialShowsAfterDelayOnlyWithQq() {
        mypop.creatpop(activity);
        mypop.loadpop();
        // With both flags false, no dialog appears even after 2 s.
        idleFor(2000);
        assertNull(ShadowDialog.getLatestDialog());

        com.zalvatro.heziskined.cityget.qq = true;
        mypop.loadpop();
        // The dialog must not appear by 1400 ms but must appear by 1600 ms after loadpop.
        idleFor(1400);
        assertNull(ShadowDialog.getLatestDialog());
        idleFor(200);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertFalse(mypop.ifpop); // no new ad for 30 s
        idleFor(30000);
        assertTrue(mypop.ifpop);
    }

    @Test
    public void appInterstitialShowsAgainInANewScreenAfterDestroy() {
        com.zalvatro.heziskined.cityget.qq = true;
        mypop.creatpop(activity);
        // Destroying and then creating on a new activity must still give a dialog within 1600 ms.
        mypop.destroypop();
        mypop.creatpop(Robolectric.buildActivity(Activity.class).setup().get());
        mypop.loadpop();
        idleFor(1600);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void libraryInterstitialShowsOnItsTurnOnlyWithQq() {
        new teninstantial(activity);
        teninstantial.tenresumeload(activity);
        fastinstantial.show();
        idleFor(1000);
        // With the flag false, the fast interstitial shows nothing.
        assertNull(ShadowDialog.getLatestDialog());

        cityget.qq = true;
        slowintential.show(); // showtimes 2: not its turn with intertimes 2
        idleFor(1500);
        assertNull(ShadowDialog.getLatestDialog());
        fastinstantial.show(); // showtimes 3
        // 800 ms covers the 750 ms fasttime set in setUp.
        idleFor(800);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void helpBannerLoadsIntoItsFrameOnlyWithQq() {
        activity.setContentView(R.layout.activity_help);
        helptext.sethelptext(activity);
        FrameLayout frame = (FrameLayout) activity.findViewById(R.id.froban);
        assertTrue(((TextView) activity.findViewById(R.id.texttip)).getText().toString().startsWith("  尊敬的用户您好"));
        // With the flag false, the frame gets no banner.
        assertEquals(0, frame.getChildCount());

        cityget.qq = true;
        helptext.sethelptext(activity);
        // The banner is added by a posted task, so the looper runs it before the frame is checked;
        // the banner's first child must read AD.
        shadowOf(Looper.getMainLooper()).idle();
        BannerView banner = (BannerView) frame.getChildAt(0);
        assertEquals("AD", ((TextView) banner.getChildAt(0)).getText());
    }

    @Test
    public void settingsFetchSetsIntervalsAndKeepsDefaultForNonNumber() throws Exception {
        // A non-number for the slow interval must leave slowtime at its old 1200.
        server.settingsFiles.put("/slowtime3d.txt", "soon");
        fastinstantial.fasttime = 750;
        slowintential.slowtime = 1200;
        textget.textgeted = false;
        fetchSettings();
        // intertimes must come from mc3dxiaomi.txt and fasttime from fasttime3d.txt, whatever
        // values the server holds.
        assertEquals(Integer.parseInt(server.settingsFiles.get("/mc3dxiaomi.txt")), textget.intertimes);
        assertTrue(textget.textgeted);
        assertEquals(Integer.parseInt(server.settingsFiles.get("/fasttime3d.txt")), fastinstantial.fasttime);
        assertEquals(1200, slowintential.slowtime);
    }

    @Test
    public void interstitialStillShowsOnItsTurnWhenTheFetchedIntervalIsOne() throws Exception {
        // With an interval of 1, the very first show counts as its turn.
        server.settingsFiles.put("/mc3dxiaomi.txt", "1");
        fetchSettings();
        cityget.qq = true;
        new teninstantial(activity);
        teninstantial.tenresumeload(activity);
        fastinstantial.show(); // showtimes 1
        idleFor(1000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Runs the settings fetch; its three requests run on threads of their own: waits for them. */
    private void fetchSettings() throws InterruptedException {
        // Threads that exist before the fetch are left alone; after it, each new thread with a
        // default Thread- name is joined for up to 10 s. A thread that has already finished is
        // gone from the second snapshot, which is fine because nothing needs to wait for it.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        textget.gettext(activity);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!running.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }
}
