/*
 * Robolectric tests for the exit paths. The library's back handler must finish at once with a
 * toast when the flags are false. The app's back handler must ask with a dialog that quits only on
 * the positive button. The app's customdialog must place its loaded ad view in its frame. The
 * myexit sheet must finish at once with the flag false, and otherwise show as a fragment tagged
 * ddfdfd with the ad and two buttons.
 */
package com.example.oppom3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvatro.heziskined.myexit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Back on the main screen and the exit sheet: quit at once, or ask with an ad. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Before
    public void noAds() {
        // The flags and the static ad view are reset so a view loaded by an earlier test is not
        // reused.
        cityget.qq = false;
        com.zalvatro.heziskined.cityget.qq = false;
        customdialog.nativeExpressADView = null;
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backWithoutAdsThanksAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // This is the library package's mbackad; the next test uses the app's class of the same
        // name.
        mbackad.backdia(activity);

        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // The thank-you toast must be the latest toast, with no dialog shown.
        assertEquals("感谢您的使用~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appExitConfirmationQuitsOnYesOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Even with both flags false, the app's handler shows a confirmation dialog rather than
        // finishing.
        com.zalvatro.heziskined.mbackad.backdia(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您要退出吗？", shadowOf(dialog).getMessage());
        // The negative button must close the dialog and leave the activity running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        com.zalvatro.heziskined.mbackad.backdia(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Only the positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appExitDialogShowsTheAdItLoads() {
        com.zalvatro.heziskined.customdialog.nativeExpressADView = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.zalvatro.heziskined.customdialog dialog = new com.zalvatro.heziskined.customdialog(activity);
        dialog.show();
        idle();

        // The dialog must show the very view stored in the static field, as the first child of its
        // frame.
        assertSame(com.zalvatro.heziskined.customdialog.nativeExpressADView, dialog.mframeLayout.getChildAt(0));
        assertEquals("AD", ((TextView) com.zalvatro.heziskined.customdialog.nativeExpressADView.getChildAt(0)).getText());
    }

    @Test
    public void exitSheetFinishesWithoutAdsElseShowsAdAndTwoButtons() {
        AppCompatActivity plain = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With the flag false, the sheet is skipped and the activity finishes.
        myexit.exiting(plain);
        assertTrue(plain.isFinishing());

        com.zalvatro.heziskined.cityget.qq = true;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        myexit.exiting(activity);
        idle();
        // The sheet is found through the fragment manager by its tag, after idle has run the
        // fragment transaction.
        myexit sheet = (myexit) activity.getSupportFragmentManager().findFragmentByTag("ddfdfd");
        assertTrue(sheet.getDialog().isShowing());
        assertSame(myexit.nativeExpressADView, sheet.mframe.getChildAt(0));
        ViewGroup view = (ViewGroup) sheet.getView();
        // The view's child 2 is the cancel button; clicking it must remove the fragment and keep
        // the activity.
        assertEquals("取消", ((TextView) view.getChildAt(2)).getText());
        view.getChildAt(2).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("ddfdfd") == null);

        myexit.exiting(activity);
        idle();
        sheet = (myexit) activity.getSupportFragmentManager().findFragmentByTag("ddfdfd");
        // Child 1 is the confirm button, found again on a fresh sheet because the old one was
        // removed.
        assertEquals("确定退出程序", ((TextView) ((ViewGroup) sheet.getView()).getChildAt(1)).getText());
        ((ViewGroup) sheet.getView()).getChildAt(1).performClick();
        // No idle is needed here because the click finishes the activity at once.
        assertTrue(activity.isFinishing());
    }
}
