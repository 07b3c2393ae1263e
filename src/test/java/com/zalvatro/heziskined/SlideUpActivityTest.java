/*
 * Robolectric tests that start SlideUpActivity with Wi-Fi off and check what it builds from
 * bundled assets: the Human list and its preview image, the sliding menu, the shop and owned tabs,
 * the arrows, a tap on a skin, deleting a saved skin, the help button and the back key. setUp
 * gives each test a fresh activity after binding billing and clearing the static ad view. Tests
 * then click views and run the main looper with idle or drawFrames. Dialogs are reached through
 * ShadowDialog.getLatestDialog, so each check reads the dialog that the click before it opened.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.example.oppom3d.customdialog;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.utils.SkinDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The main screen with no skin server: the bundled skins, the menu, the arrows and a tap. */
@RunWith(RobolectricTestRunner.class)
public class SlideUpActivityTest {

    private SlideUpActivity activity;
    /**
     * Looked up once in setUp; the tests read its adapter count, current item and first child page
     * from here.
     */
    private ViewPager pager;

    @Before
    public void setUp() {
        // Billing is bound before the activity is built, so the screen sees this service from its
        // first create.
        StartApp.bindBilling(RuntimeEnvironment.getApplication(), new UnpaidBillingService());
        ScreenTestSupport.setWifi(RuntimeEnvironment.getApplication(), false);
        // The field is static and outlives a single test, so it is cleared here; the back test
        // later checks that the exit dialog hosts the view stored in it.
        customdialog.nativeExpressADView = null;
        // setup() runs create, start and resume; the idle after it lets posted work such as
        // filling the pager finish before any test reads it.
        activity = Robolectric.buildActivity(SlideUpActivity.class).setup().get();
        idle();
        pager = (ViewPager) activity.findViewById(R.id.skinPager);
    }

    @Test
    public void showsTheBundledHumanSkins() {
        assertEquals("Human", text(R.id.titleText));
        // The Human category has three bundled skins; on the first page only the forward arrow
        // shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.previousButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextButton).getVisibility());

        // the page shows the front view of human_1.png: its head colour at the head's place
        Bitmap skin = BaseActivity.loadAssetBitmap(activity, "skins/human/human_1.png");
        // Child 0 of the pager is the page for item 0, which is human_1.png.
        ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.skinImage);
        Bitmap preview = ((BitmapDrawable) page.getDrawable()).getBitmap();
        // The preview point (8 * 15, 4 * 15) is (120, 60); it is compared to texture pixel (12,
        // 12) within the ARGB_4444 tolerance of assertClose.
        assertClose(skin.getPixel(12, 12), preview.getPixel(8 * 15, 4 * 15));
    }

    @Test
    public void menuEntryShowsAnotherCategory() {
        activity.findViewById(R.id.panelToggle).performClick();
        // The panel only reaches EXPANDED after frames are drawn, so the state is read after
        // drawFrames.
        drawFrames();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.slidingPanel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        // Choosing a row also collapses the panel, which the last assertion checks after more
        // frames.
        menuRow("Gaming").performClick();
        drawFrames();

        assertEquals("Gaming", text(R.id.titleText));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
    }

    @Test
    public void shopAndOwnedTabsSwitchTheirPanels() {
        activity.findViewById(R.id.shopTab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shopPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ownedPanel).getVisibility());

        activity.findViewById(R.id.ownedTab).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ownedPanel).getVisibility());
        assertEquals(activity.getResources().getColor(R.color.highlight), ((TextView) activity.findViewById(R.id.ownedTabText)).getCurrentTextColor());
    }

    @Test
    public void arrowsMoveBetweenSkins() {
        // Two forward clicks from item 0 land on item 2, the last of three, which hides next and
        // shows previous.
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.nextButton).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previousButton).getVisibility());

        activity.findViewById(R.id.previousButton).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void tappingASkinOpensItsOptionsAndEditStartsTheEditor() {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap; idling 500 ms lets the
        // pager's tap handling post and show the options dialog.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        options.findViewById(R.id.editSkinButton).performClick();

        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineCraftEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The id joins the category and file name of the first bundled skin, and it is the same id
        // the delete test saves under.
        assertEquals("ASSETS_HUMAN_human_1.png", editor.getStringExtra("image_id"));
        assertNotNull(editor.getStringExtra("skinIntent"));
    }

    @Test
    public void deletingASavedSkinClearsBothTables() throws Exception {
        // The skin is written to both the saved and the work tables with the same PNG, so the
        // delete must clear two rows.
        SkinDatabaseHelper db = new SkinDatabaseHelper(activity);
        Skin skin = new Skin();
        skin.setImageId("ASSETS_HUMAN_human_1.png");
        byte[] png = BaseActivity.toPngBytes(BaseActivity.loadAssetBitmap(activity, "skins/human/human_1.png"));
        skin.setSkinBitMaps(new ArrayList<>(Arrays.asList(png)));
        skin.setEditedSkinBitMap(png);
        db.saveSkin(skin);
        db.saveWorkSkin(skin);

        // With a saved copy present, the action dialog shows editLayout; it leads to a second
        // dialog holding deleteSkin.
        activity.findViewById(R.id.applyButton).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, actions.findViewById(R.id.editLayout).getVisibility());
        actions.findViewById(R.id.editLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteSkin).performClick();
        // The delete does not finish within the click, so this polls up to 100 times at 20 ms
        // (about two seconds) and stops as soon as both counts reach zero.
        for (int i = 0; i < 100 && db.countWorkSkins("ASSETS_HUMAN_human_1.png") + db.countSkins("ASSETS_HUMAN_human_1.png") > 0; i++) {
            Thread.sleep(20);
        }
        // Runs any main-thread work the delete posted before the counts are asserted.
        idle();

        assertEquals(0, db.countSkins("ASSETS_HUMAN_human_1.png"));
        assertEquals(0, db.countWorkSkins("ASSETS_HUMAN_human_1.png"));
    }

    @Test
    public void helpButtonOpensTheHelpScreen() {
        activity.findViewById(R.id.helpButton).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
    }

    @Test
    public void backCollapsesAnOpenPanelElseAsksWithTheExitAd() {
        activity.findViewById(R.id.panelToggle).performClick();
        drawFrames();
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.slidingPanel);
        // With the panel open, back only collapses it and the activity keeps running.
        activity.onBackPressed();
        drawFrames();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertFalse(activity.isFinishing());

        // The static flag is set so that back opens the exit dialog; the finally block resets it
        // so later tests start with it false.
        com.example.oppom3d.cityget.qq = true;
        try {
            activity.onBackPressed();
            customdialog exit = (customdialog) ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            // The dialog puts the shared static ad view as child 0 of its frame layout.
            assertSame(customdialog.nativeExpressADView, exit.mframeLayout.getChildAt(0));
            idle();
            // The ad's text is set after the dialog shows, so the looper is idled first.
            assertEquals("AD", ((TextView) customdialog.nativeExpressADView.getChildAt(0)).getText());
            LinearLayout buttons = (LinearLayout) exit.mlinearLayout.getChildAt(1);
            // Child 2 of the button row, which is child 1 of the dialog layout, dismisses the
            // dialog without finishing the activity.
            buttons.getChildAt(2).performClick(); // 取消
            idle();
            assertFalse(exit.isShowing());
            assertFalse(activity.isFinishing());

            activity.onBackPressed();
            exit = (customdialog) ShadowDialog.getLatestDialog();
            ((LinearLayout) exit.mlinearLayout.getChildAt(1)).getChildAt(0).performClick(); // 退出
            assertTrue(activity.isFinishing());
        } finally {
            com.example.oppom3d.cityget.qq = false;
        }
    }

    /**
     * Only rows the ListView has laid out are searched, so a label scrolled off screen fails with
     * the AssertionError below. The click target is the row's badgeLayout, not the row itself.
     */
    private View menuRow(String label) {
        ListView menu = (ListView) activity.findViewById(R.id.menuList);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (label.equals(((TextView) row.findViewById(R.id.menuSubTitle)).getText().toString())) {
                return row.findViewById(R.id.badgeLayout);
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The panel slides as frames are drawn: draw the screen for a second, frame by frame. */
    private void drawFrames() {
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Sixty steps of 16 ms come to 960 ms of looper time, each followed by a draw into the
        // same bitmap.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(new Canvas(frame));
        }
    }

    private static void idle() {
        // One second of main-looper time runs delayed posts such as pager scrolls and dialog
        // updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The preview is drawn in ARGB_4444, so each channel may differ by a little. */
    private static void assertClose(int expected, int actual) {
        // Red, green and blue are compared one at a time. The bound of 17 (0x11) is one step of a
        // 4-bit channel: for example, 200 drawn as 204 differs by 4 and passes.
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= 17);
        }
        // Alpha must match exactly, with no tolerance.
        assertEquals(Color.alpha(expected), Color.alpha(actual));
    }
}
