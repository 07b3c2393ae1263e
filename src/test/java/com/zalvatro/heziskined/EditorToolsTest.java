/*
 * Exercises the editor's drawing features on the generated test skin by touching single cells of
 * the pixel grid and checking which skin pixels changed. Most tests compare against a fresh
 * testSkin or against a reference to skinBitmap taken before the action. The one-pixel counts only
 * hold if each committed stroke leaves that earlier bitmap untouched and installs a new one. Views
 * are chosen by button, and toolMode and the canvas size confirm the choice. Hidden parts and the
 * 3D renderer's skin are read by reflection.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.click;
import static com.zalvatro.heziskined.ScreenTestSupport.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.zalvatro.heziskined.color.ColorPicker;
import com.zalvatro.heziskined.minecraftskinrender.BodyPart;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

/** The drawing tools, colours, history, views, layers, grid, parts, 3D and reset. */
public class EditorToolsTest extends EditorTestBase {

    @Test
    public void pencilEraserAndDropperWorkOnTheSkin() {
        MineCraftEditorActivity editor = openSkin("tools");
        Bitmap skin = testSkin(64, 64);
        // the pencil is on at start; cell (4,0) of the front view is the head front (8,8)
        touchCell(editor.pixelGrid, 4, 0);
        // Black is the pencil colour when the editor opens.
        assertEquals(Color.BLACK, editor.skinBitmap.getPixel(8, 8));

        click(editor, R.id.eraserButton);
        touchCell(editor.pixelGrid, 5, 0);
        // The eraser makes the pixel fully transparent rather than painting a colour.
        assertEquals(0, Color.alpha(editor.skinBitmap.getPixel(9, 8)));

        click(editor, R.id.dropperButton);
        // Kept to prove that the dropper reads a colour without changing any pixel.
        Bitmap before = editor.skinBitmap;
        touchCell(editor.pixelGrid, 6, 9);   // body front (22,21)
        assertEquals(skin.getPixel(22, 21), editor.currentColor);
        // The colour button's background follows the picked colour as well.
        assertEquals(skin.getPixel(22, 21), ((ColorDrawable) editor.findViewById(R.id.colorButton).getBackground()).getColor());
        assertEquals(0, differingPixels(before, editor.skinBitmap));

        // the pencil again, now with the picked colour, on the back view
        click(editor, R.id.pencilButton);
        // In this view, cell (4,0) falls on the head's back face rather than its front, as the
        // check below shows.
        click(editor, R.id.frontBodyButton);
        touchCell(editor.pixelGrid, 4, 0);
        // before already holds the pencil and eraser edits, so exactly one difference means only
        // this stroke counts.
        assertEquals(1, differingPixels(before, editor.skinBitmap));
        // Cell 4 lands at either x=24 or x=31 of the head's back face (columns 24..31), depending
        // on whether this view is mirrored; the test accepts either.
        assertTrue(editor.skinBitmap.getPixel(24, 8) == skin.getPixel(22, 21) || editor.skinBitmap.getPixel(31, 8) == skin.getPixel(22, 21));
    }

    @Test
    public void panMovesTheGridAndLeavesTheSkin() {
        MineCraftEditorActivity editor = openSkin("pan");
        click(editor, R.id.panButton);
        View grid = editor.pixelGrid;
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 30, 40, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 30, 40, 0));
        // The grid moves by the drag distance: 30-10=20 across and 40-10=30 down.
        assertEquals(20f, grid.getTranslationX(), 0.01);
        assertEquals(30f, grid.getTranslationY(), 0.01);
        assertEquals(0, differingPixels(testSkin(64, 64), editor.skinBitmap));
    }

    @Test
    public void paletteAndPickerSetThePaintColour() {
        MineCraftEditorActivity editor = openSkin("colours");
        click(editor, R.id.colorButton);
        clickInDialog(R.id.paletteButton);
        GridView palette = (GridView) dialog().findViewById(R.id.colorGrid);
        // The palette offers 70 colours, and item 45 must be 0xffaaaaaa.
        assertEquals(70, palette.getAdapter().getCount());
        // The view argument is null, so the click is handled from the position alone.
        palette.performItemClick(null, 45, 0);
        assertEquals(0xffaaaaaa, editor.currentColor);
        touchCell(editor.pixelGrid, 4, 0);
        assertEquals(0xffaaaaaa, editor.skinBitmap.getPixel(8, 8));

        click(editor, R.id.colorButton);
        clickInDialog(R.id.pickerButton);
        // The picker opens on the current colour, written as six hex digits without alpha or '#'.
        assertEquals("AAAAAA", ((EditText) dialog().findViewById(R.id.color_hex)).getText().toString());
        ColorPicker picker = (ColorPicker) dialog().findViewById(R.id.colorPicker);
        // Idle first, so that anything the dialog posted when it opened has run before the touch.
        idle();
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        int picked = picker.getColor();
        // A touch near the picker's corner must give a different colour, which shows the touch was
        // handled.
        assertNotEquals(0xffaaaaaa, picked);
        clickInDialog(R.id.ok);
        assertEquals(picked, editor.currentColor);
        touchCell(editor.pixelGrid, 5, 0);
        assertEquals(picked, editor.skinBitmap.getPixel(9, 8));
    }

    @Test
    public void undoAndRedoSwapWholeSkins() {
        MineCraftEditorActivity editor = openSkin("history");
        Bitmap skin = testSkin(64, 64);
        touchCell(editor.pixelGrid, 4, 0);
        // One stroke gives one history step. Undo restores the test skin and redo restores the
        // black pixel. A second redo, and later a second undo, each find nothing left and show
        // their snackbar.
        click(editor, R.id.undoButton);
        assertEquals(0, differingPixels(skin, editor.skinBitmap));
        click(editor, R.id.redoButton);
        assertEquals(Color.BLACK, editor.skinBitmap.getPixel(8, 8));
        click(editor, R.id.redoButton);
        assertTrue(snackbars(editor).contains(editor.getString(R.string.nothing_to_redo)));
        click(editor, R.id.undoButton);
        click(editor, R.id.undoButton);
        assertTrue(snackbars(editor).contains(editor.getString(R.string.nothing_to_undo)));
    }

    /**
     * Tells whether a 64x64 skin pixel lies in the second-layer regions: columns 32..63 of rows
     * 0..15, nothing in rows 16..31, all of rows 32..47, and the first and last 16 columns of rows
     * 48..63. For example, (40,8) is overlay, while (8,8) and (20,52) are not.
     */
    private static boolean overlay(int x, int y) {
        if (y < 16) return x >= 32;
        if (y < 32) return false;
        if (y < 48) return true;
        return x < 16 || x >= 48;
    }

    @Test
    public void sixViewsOnBothLayersEditOnlyTheirLayer() {
        MineCraftEditorActivity editor = openSkin("views");
        int[] buttons = {R.id.frontHeadButton, R.id.frontBodyButton, R.id.leftArmButton, R.id.leftLegButton, R.id.frontArmsButton, R.id.frontLegsButton};
        // Canvas sizes at 6 pixels per cell: 96x192 is 16x32 cells, 48x192 is 8x32, and 96x48 is
        // 16x8.
        int[][] sizes = {{96, 192}, {96, 192}, {48, 192}, {48, 192}, {96, 48}, {96, 48}};
        for (int layer = 0; layer < 2; layer++) {
            for (int i = 0; i < 6; i++) {
                click(editor, buttons[i]);
                // toolMode numbers the six views 1..6 on the first layer and 11..16 on the second.
                assertEquals(i + 1 + layer * 10, editor.toolMode);
                assertEquals(sizes[i][0], editor.canvasBitmap.getWidth());
                assertEquals(sizes[i][1], editor.canvasBitmap.getHeight());
                Bitmap before = editor.skinBitmap;
                // Touches the middle cell of the canvas, for example cell (8,16) of a 96x192 view.
                touchCell(editor.pixelGrid, sizes[i][0] / 12, sizes[i][1] / 12);
                assertEquals("mode " + editor.toolMode, 1, differingPixels(before, editor.skinBitmap));
                for (int x = 0; x < 64; x++) {
                    for (int y = 0; y < 64; y++) {
                        if (before.getPixel(x, y) != editor.skinBitmap.getPixel(x, y)) {
                            // Each changed pixel must lie in an overlay region exactly when the
                            // second layer is active.
                            assertEquals("mode " + editor.toolMode + " at " + x + "," + y, layer == 1, overlay(x, y));
                        }
                    }
                }
            }
            // Returns to the head view before the layer toggle, so the second pass starts from the
            // same view.
            click(editor, R.id.frontHeadButton);
            click(editor, R.id.layerButton);
        }
    }

    @Test
    public void gridTurnsOffAndOnAndReddensOnTheOverlayLayer() {
        MineCraftEditorActivity editor = openSkin("grid");
        Bitmap shot = Bitmap.createBitmap(96, 192, Bitmap.Config.ARGB_8888);
        editor.pixelGrid.draw(new Canvas(shot));
        // Point (0,30) lies on a grid line, since 30 is a multiple of 6, and is grey while the
        // grid is on.
        assertEquals(Color.GRAY, shot.getPixel(0, 30));

        click(editor, R.id.overlayButton);
        shot.eraseColor(0);
        editor.pixelGrid.draw(new Canvas(shot));
        // With the grid off, the same point shows the canvas image itself.
        assertEquals(editor.canvasBitmap.getPixel(0, 30), shot.getPixel(0, 30));

        click(editor, R.id.overlayButton);
        click(editor, R.id.layerButton);
        shot.eraseColor(0);
        editor.pixelGrid.draw(new Canvas(shot));
        // On the second layer the grid line is red instead of grey.
        assertEquals(Color.RED, shot.getPixel(0, 30));
    }

    @Test
    public void hiddenHeadLeavesTheViewsAndTheModel() {
        MineCraftEditorActivity editor = openSkin("parts");
        click(editor, R.id.partsButton);
        clickInDialog(R.id.headButton);
        clickInDialog(R.id.apply);
        // After hiding the head and applying, cell (4,0) of the front view is transparent.
        assertEquals(0, Color.alpha(editor.canvasBitmap.getPixel(4 * 6, 0)));
        // skinRenderer.model.visibleParts is private and is read by reflection; hiding the head
        // removes HAT as well, while BODY stays.
        Object model = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "skinRenderer"), "model");
        Set<BodyPart> shown = ReflectionHelpers.getField(model, "visibleParts");
        assertFalse(shown.contains(BodyPart.HEAD));
        assertFalse(shown.contains(BodyPart.HAT));
        assertTrue(shown.contains(BodyPart.BODY));

        // the top view falls back to the body's top face, and a stroke there edits it
        click(editor, R.id.frontArmsButton);
        // Cell (4,2) of the top view, at canvas (24,12), maps to skin pixel (20,16) on the body's
        // top face.
        assertEquals(testSkin(64, 64).getPixel(20, 16), editor.canvasBitmap.getPixel(4 * 6, 2 * 6));
        touchCell(editor.pixelGrid, 4, 2);
        assertEquals(Color.BLACK, editor.skinBitmap.getPixel(20, 16));
        // The head's own top face at (8,0) is left untouched.
        assertEquals(testSkin(64, 64).getPixel(8, 0), editor.skinBitmap.getPixel(8, 0));
    }

    @Test
    public void overlayBackViewKeepsAHiddenLegsPants() {
        MineCraftEditorActivity editor = openSkin("legs");
        click(editor, R.id.layerButton);
        click(editor, R.id.frontBodyButton);
        // the right leg hidden, then the left one instead
        int[][] toggles = {{R.id.rightLegButton}, {R.id.rightLegButton, R.id.partLeftLegButton}};
        // The second pass clicks the right leg again plus the left leg and strokes one cell
        // further right; each stroke must still change exactly one pixel.
        for (int i = 0; i < 2; i++) {
            click(editor, R.id.partsButton);
            for (int leg : toggles[i]) {
                clickInDialog(leg);
            }
            clickInDialog(R.id.apply);
            Bitmap before = editor.skinBitmap;
            touchCell(editor.pixelGrid, 4 + i, 0);
            assertEquals(1, differingPixels(before, editor.skinBitmap));
        }
    }

    @Test
    public void toggle3dSwapsTheGridForTheModel() {
        MineCraftEditorActivity editor = openSkin("3d");
        touchCell(editor.pixelGrid, 4, 0);
        // Turning 3D on shows the model view and hides the grid container, the left panel and the
        // back button. The renderer's private skin must already hold the black stroke.
        click(editor, R.id.toggle3dButton);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.skinView).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.canvasContainer).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.leftPanel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.backButton).getVisibility());
        Bitmap shown = ReflectionHelpers.getField(ReflectionHelpers.getField(editor, "skinRenderer"), "skin");
        assertEquals(Color.BLACK, shown.getPixel(8, 8));

        // Turning 3D off brings back the grid container and the back button.
        click(editor, R.id.toggle3dButton);
        assertEquals(View.GONE, editor.findViewById(R.id.skinView).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.canvasContainer).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.backButton).getVisibility());
    }

    @Test
    public void resetGoesBackToTheOriginalSkin() {
        MineCraftEditorActivity editor = openSkin("reset");
        touchCell(editor.pixelGrid, 4, 0);
        touchCell(editor.pixelGrid, 6, 9);
        // Two strokes on different cells: head front (8,8) and body front (22,21).
        assertEquals(2, differingPixels(testSkin(64, 64), editor.skinBitmap));
        // Reset is reached through galleryButton and confirmed with yes; it also empties the undo
        // history.
        click(editor, R.id.galleryButton);
        clickInDialog(R.id.yes);
        assertEquals(0, differingPixels(testSkin(64, 64), editor.skinBitmap));
        assertEquals(0, editor.undoStack.size());
    }
}
