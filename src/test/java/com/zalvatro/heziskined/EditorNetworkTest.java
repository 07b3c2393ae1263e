/*
 * Drives the skin editor through its network paths against a local SkinServer that is started
 * before each test: searching by player name, picking an image through a content request, and
 * uploading. Setup maps device7 to user 7 on the server, marks the application up to date and
 * stores user 7 in preferences, so the editor opens already signed in. Teardown removes that
 * device mapping. Each test begins with wifi off (from EditorTestBase) and turns it on partway, so
 * the first attempt checks the offline message before the online path.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.await;
import static com.zalvatro.heziskined.ScreenTestSupport.click;
import static com.zalvatro.heziskined.ScreenTestSupport.clickInDialog;
import static com.zalvatro.heziskined.ScreenTestSupport.setWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvatro.heziskined.application.MyApplication;
import com.zalvatro.heziskined.model.User;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import skinserver.SkinServer;

/**
 * Import by player name and from the gallery, and upload, against the skin server stand-in
 * (SkinServerHost).
 */
public class EditorNetworkTest extends EditorTestBase {

    /**
     * Assigned from SkinServerHost.start() before each test; the tests read and write its users,
     * players and uploads maps directly.
     */
    private SkinServer server;

    @Before
    public void startServer() throws Exception {
        server = SkinServerHost.start();
        // a device signed in as the server's user 7, up to date: the editor makes no account calls when it opens
        server.users.put("device7", "7");
        ((MyApplication) RuntimeEnvironment.getApplication()).setUpToDate(true);
        new AppPreferences(RuntimeEnvironment.getApplication()).setUser(new Gson().fromJson("{\"id\":\"7\"}", User.class));
        // Grants external-storage write to the application through the Robolectric shadow before
        // any editor is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restoreServer() {
        // Only the device mapping added in setup is removed here.
        server.users.remove("device7");
    }

    /**
     * Opens the share dialog, chooses name search, types into the dialog that search opened (the
     * latest one) and submits. Results arrive as a snackbar or a changed skin, sometimes later, so
     * callers may need to await them.
     */
    private static void searchPlayer(MineCraftEditorActivity editor, String name) {
        click(editor, R.id.shareButton);
        clickInDialog(R.id.nameSearch);
        ((EditText) dialog().findViewById(R.id.text)).setText(name);
        clickInDialog(R.id.search);
    }

    @Test
    public void importByPlayerNameReplacesTheSkinOrSaysWhy() throws Exception {
        MineCraftEditorActivity editor = openSkin("search");
        searchPlayer(editor, "Steve");
        // Wifi is still off from EditorTestBase.offline, so the search ends at the no-internet
        // message.
        assertTrue(snackbars(editor).contains(editor.getString(R.string.no_internet)));

        setWifi(RuntimeEnvironment.getApplication(), true);
        // A name made only of a space is rejected as empty, and the message is there at once,
        // without awaiting.
        searchPlayer(editor, " ");
        assertTrue(snackbars(editor).contains(editor.getString(R.string.empty_username)));
        searchPlayer(editor, "Nobody");
        // The lookup is asynchronous, so the not-found snackbar is polled for with await rather
        // than asserted at once.
        await(() -> snackbars(editor).contains(editor.getString(R.string.username_not_found)));

        // Steve's skin is in the old format: it is expanded to 64x64 and shown in the view
        Bitmap served = BitmapFactory.decodeStream(new URL(AppConstants.crafatarSkinUrl + server.players.get("Steve")).openStream());
        searchPlayer(editor, "Steve");
        // Pixel (8,8) lies in the top 32 rows, which the old 64x32 layout shares with the 64x64
        // one, so it can be compared with the served image directly.
        await(() -> editor.skinBitmap.getPixel(8, 8) == served.getPixel(8, 8));
        assertEquals(64, editor.skinBitmap.getHeight());
        // Cell 4 of the opening front view shows skin pixel (8,8); cells are 6 canvas pixels wide,
        // so it sits at canvas column 4*6=24, row 0.
        assertEquals(served.getPixel(8, 8), editor.canvasBitmap.getPixel(4 * 6, 0));
    }

    /**
     * Writes the bitmap as PNG into the app cache and returns a file: Uri that can be handed back
     * as a picked result.
     */
    private static Uri pngFile(Bitmap bitmap, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(BaseActivity.toPngBytes(bitmap));
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * Walks the share dialog to the upload option, checks that the editor asked for
     * ACTION_GET_CONTENT, then returns RESULT_OK with the given Uri as data. A null Uri gives a
     * result intent with no data.
     */
    private static void pickFromGallery(MineCraftEditorActivity editor, Uri picked) {
        click(editor, R.id.shareButton);
        clickInDialog(R.id.skinUpload);
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }

    @Test
    public void importFromTheGalleryTakesOnlySkins() throws Exception {
        // Robolectric on JDK 17 cannot close a ParcelFileDescriptor (java.io is not opened to it):
        // Glide reads the picked file as a stream only
        Glide.get(RuntimeEnvironment.getApplication()).unregister(File.class, ParcelFileDescriptor.class);
        MineCraftEditorActivity editor = openSkin("gallery");
        Bitmap picked = testSkin(64, 64);
        picked.setPixel(8, 8, Color.BLUE);
        pickFromGallery(editor, pngFile(picked, "picked.png"));
        // The picked file is loaded asynchronously, so the test waits for the blue marker at (8,8)
        // before checking the canvas.
        await(() -> editor.skinBitmap.getPixel(8, 8) == Color.BLUE);
        assertEquals(Color.BLUE, editor.canvasBitmap.getPixel(4 * 6, 0));

        // A 32x32 image is refused with the invalid-image message, and the blue pixel from the
        // previous pick stays in place.
        pickFromGallery(editor, pngFile(testSkin(32, 32), "small.png"));
        await(() -> snackbars(editor).contains(editor.getString(R.string.invalid_image)));
        assertEquals(Color.BLUE, editor.skinBitmap.getPixel(8, 8));

        // A result with no data shows the network-error message at once, with no await.
        pickFromGallery(editor, null);
        assertTrue(snackbars(editor).contains(editor.getString(R.string.network_error)));
    }

    @Test
    public void uploadOpensTheGameSiteWithTheStoredImage() throws Exception {
        MineCraftEditorActivity editor = openSkin("upload");
        click(editor, R.id.exportButton);
        clickInDialog(R.id.serverUpload);
        // Offline, the R.id.reset choice of the upload dialog is tried. Online, the test takes
        // R.id.crop instead.
        clickInDialog(R.id.reset);
        assertTrue(snackbars(editor).contains(editor.getString(R.string.no_internet)));

        setWifi(RuntimeEnvironment.getApplication(), true);
        click(editor, R.id.exportButton);
        clickInDialog(R.id.serverUpload);
        clickInDialog(R.id.crop);
        // The upload finishes off the main thread, so the test polls until a started activity
        // appears before taking it.
        await(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent browser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The last key in the server's uploads is taken as the name this upload was stored under.
        String stored = new ArrayList<>(server.uploads.keySet()).get(server.uploads.size() - 1);
        // The browser opens the game site's remote-skin page, whose url parameter is apiBaseUrl
        // plus myimg.php/ plus the stored name, Base64-encoded by the editor's own encodeBase64.
        assertEquals("https://www.minecraft.net/profile/skin/remote?url=" + AppConstants.apiBaseUrl + "myimg.php/"
                + editor.encodeBase64(stored), browser.getData().toString());
        // What the server received is 32 rows high, while the editor's own skin stays 64 rows
        // high.
        assertEquals(32, BaseActivity.decodeBitmap(server.uploads.get(stored)).getHeight());
        assertEquals(64, editor.skinBitmap.getHeight());
    }
}
