/*
 * Base for the editor tests, run under Robolectric. Before every test, wifi is off, recorded
 * snackbars are cleared and cityget.qq is false. The helpers build the editor from an intent that
 * carries a generated Base64 skin, drain the main looper after each action so posted work has run,
 * and simulate single-cell strokes. They also fetch the latest dialog and read snackbar texts out
 * of the view tree.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared steps of the editor tests: a test skin, starting the editor, touches, dialogs, messages. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {

    /** A skin whose every pixel is opaque and differs from its neighbours' (never pure red or black). */
    static Bitmap testSkin(int width, int height) {
        Bitmap skin = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The colour is (4x, 4y, 128). For x and y up to 63 each channel stays within
                // 0..252, so every pixel is opaque and unique. Blue is always 128, so no pixel is
                // pure black or pure red.
                skin.setPixel(x, y, Color.rgb(x * 4, y * 4, 128));
            }
        }
        return skin;
    }

    @Before
    public void offline() throws ClassNotFoundException {
        ScreenTestSupport.setWifi(RuntimeEnvironment.getApplication(), false);
        ScreenTestSupport.resetSnackbars();
        cityget.qq = false;
    }

    static MineCraftEditorActivity open(Intent intent) {
        MineCraftEditorActivity editor = Robolectric.buildActivity(MineCraftEditorActivity.class, intent).setup().get();
        // setup() runs create through resume; idling afterwards lets anything the editor posted
        // during start-up run before the test inspects it.
        idle();
        return editor;
    }

    static MineCraftEditorActivity openSkin(String imageId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineCraftEditorActivity.class);
        // The editor takes its starting skin from the skinIntent extra as Base64, and each test
        // passes its own image_id.
        intent.putExtra("skinIntent", BaseActivity.encodeBitmapBase64(testSkin(64, 64)));
        intent.putExtra("image_id", imageId);
        return open(intent);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stroke on one cell of the current view: down, then up (which commits). */
    static void touchCell(View view, int cellX, int cellY) {
        // Canvas cells are 6 pixels square and +3 hits the middle of a cell, so cell (4,0) becomes
        // touch point (27,3).
        float x = cellX * 6 + 3;
        float y = cellY * 6 + 3;
        // Down and up use the same point, so the stroke covers exactly one cell; the up event at
        // time 10 ends it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the snackbars on screen. */
    static List<String> snackbars(MineCraftEditorActivity editor) {
        // Idle first, so that snackbars posted by the last action are attached before the tree is
        // walked.
        idle();
        List<String> texts = new ArrayList<>();
        collect(editor.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Recurses depth-first from the decor view and collects every view with the snackbar text
        // id, so all visible snackbars are returned.
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Compares only the 64x64 square from (0,0), so both bitmaps must be at least that large;
     * Bitmap.getPixel throws for coordinates outside a smaller bitmap.
     */
    static int differingPixels(Bitmap a, Bitmap b) {
        int count = 0;
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    count++;
                }
            }
        }
        return count;
    }
}
