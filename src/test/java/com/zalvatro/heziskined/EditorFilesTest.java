/*
 * Robolectric tests of MineCraftEditorActivity's file paths, built on EditorTestBase, which
 * supplies openSkin, touchCell, testSkin, snackbars, dialog and idle. They cover saving to my
 * works, exporting PNGs in both formats, and the storage permission requests from export and
 * share. Each test grants write storage where it needs it; the permission test leaves it ungranted
 * so the requests appear. An edit is made by touching cell (4,0) of pixelGrid, and the saved
 * bitmaps are then expected to be black at pixel (8,8). The export helper chains the export
 * button, saveTo, a format choice and the name dialog's save.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.await;
import static com.zalvatro.heziskined.ScreenTestSupport.click;
import static com.zalvatro.heziskined.ScreenTestSupport.clickInDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.widget.EditText;

import com.zalvatro.heziskined.utils.SkinDatabaseHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Save to my works, export as a PNG in both formats, and the storage permission. */
public class EditorFilesTest extends EditorTestBase {

    /**
     * Only write access is granted, which is what export and saving need here.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void saveToMyWorksNeedsAnEditThenStoresARow() throws Exception {
        grantStorage();
        MineCraftEditorActivity editor = openSkin("work1");
        click(editor, R.id.exportButton);
        clickInDialog(R.id.workSave);
        // Without an edit, saving only adds no_changes_to_save to the snackbars.
        assertTrue(snackbars(editor).contains(editor.getString(R.string.no_changes_to_save)));

        touchCell(editor.pixelGrid, 4, 0);
        click(editor, R.id.exportButton);
        clickInDialog(R.id.workSave);
        SkinDatabaseHelper db = new SkinDatabaseHelper(editor);
        // The row is written asynchronously, so the database is polled until one work row exists
        // for "work1", and then the snackbar is awaited.
        await(() -> db.countWorkSkins("work1") == 1);
        await(() -> snackbars(editor).contains(editor.getString(R.string.skin_saved_to_works)));
        // The saved row's bytes are decoded to check that the edit reached storage.
        Bitmap saved = BitmapFactory.decodeByteArray(db.loadWorkSkin("work1").getEditedSkinBitMap(), 0, db.loadWorkSkin("work1").getEditedSkinBitMap().length);
        assertEquals(Color.BLACK, saved.getPixel(8, 8));
    }

    /**
     * The format is the option id, either R.id.reset or R.id.crop, and the name goes into the
     * latest dialog's text field before save.
     */
    private static void export(MineCraftEditorActivity editor, int format, String name) {
        click(editor, R.id.exportButton);
        clickInDialog(R.id.saveTo);
        clickInDialog(format);
        ((EditText) dialog().findViewById(R.id.editText)).setText(name);
        clickInDialog(R.id.save);
    }

    private static Bitmap read(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void exportWritesBothFormatsAndKeepsTheWorkingSkin() throws Exception {
        grantStorage();
        MineCraftEditorActivity editor = openSkin("export");
        touchCell(editor.pixelGrid, 4, 0);
        // Both exports are read back from the pifuShuangceng folder in external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "pifuShuangceng");

        export(editor, R.id.reset, "steve");
        Bitmap full = read(new File(dir, "steve.png"));
        assertEquals(64, full.getHeight());
        assertEquals(Color.BLACK, full.getPixel(8, 8));

        // Crop writes a 64x32 file that still carries the edit at (8,8).
        export(editor, R.id.crop, "steve_old");
        Bitmap old = read(new File(dir, "steve_old.png"));
        assertEquals(64, old.getWidth());
        assertEquals(32, old.getHeight());
        assertEquals(Color.BLACK, old.getPixel(8, 8));
        // the working skin keeps its lower half (left arm and leg, overlays)
        assertEquals(64, editor.skinBitmap.getHeight());
        assertEquals(testSkin(64, 64).getPixel(20, 52), editor.skinBitmap.getPixel(20, 52));

        // An empty name is refused with the empty_skin_name toast.
        export(editor, R.id.reset, "");
        assertEquals(editor.getString(R.string.empty_skin_name), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportAndImportAskForTheStoragePermission() {
        MineCraftEditorActivity editor = openSkin("permission");
        // Without the permission, export requests write storage with code 1 and share requests it
        // with code 2.
        click(editor, R.id.exportButton);
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        click(editor, R.id.shareButton);
        assertEquals(2, shadowOf(editor).getLastRequestedPermission().requestCode);

        // A denial is reported as a snackbar.
        editor.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(snackbars(editor).contains(editor.getString(R.string.storage_permission_denied)));
        editor.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting code 1 leads to the export dialog, which appears once the looper is idled; it
        // is recognised by its workSave option.
        idle();
        assertTrue(dialog().isShowing());
        assertTrue(dialog().findViewById(R.id.workSave) != null);
    }
}
