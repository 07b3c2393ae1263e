package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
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
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Import by player name and from the gallery, and upload. The skin server is played by a small
 * loopback server: the player lookup reaches it through the http proxy setting, the skin files and
 * the upload API through AppConstants' URLs.
 */
public class EditorNetworkTest extends EditorTestBase {

    private HttpServer server;
    private String apiBaseUrl;
    private String skinUrl;

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    @Before
    public void startServer() throws IOException {
        Bitmap served = testSkin(64, 32);
        served.setPixel(8, 8, Color.GREEN);
        final byte[] png = BaseActivity.toPngBytes(served);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/profiles/", exchange -> {
            String name = exchange.getRequestURI().getPath().replace("/api/profiles/", "");
            reply(exchange, "application/json", (name.equals("Nobody") ? "[]" : "[{\"uuid\":\"u" + name + "\"}]").getBytes());
        });
        server.createContext("/skins/", exchange -> reply(exchange, "image/png", png));
        server.createContext("/api/api.php", exchange -> {
            exchange.getRequestBody().readAllBytes();
            reply(exchange, "application/json", "{\"settings\":{\"success\":true},\"data\":[{\"image_url\":\"http://skins.example/u/7.png\"}]}".getBytes());
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        apiBaseUrl = AppConstants.apiBaseUrl;
        skinUrl = AppConstants.crafatarSkinUrl;
        AppConstants.apiBaseUrl = base + "/api/";
        AppConstants.crafatarSkinUrl = base + "/skins/";
        // a signed-in, up-to-date device: the editor makes no account calls when it opens
        ((MyApplication) RuntimeEnvironment.getApplication()).setUpToDate(true);
        new AppPreferences(RuntimeEnvironment.getApplication()).setUser(new Gson().fromJson("{\"id\":\"7\"}", User.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        AppConstants.apiBaseUrl = apiBaseUrl;
        AppConstants.crafatarSkinUrl = skinUrl;
    }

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
        assertTrue(snackbars(editor).contains(editor.getString(R.string.no_internet)));

        setOnline(true);
        searchPlayer(editor, " ");
        assertTrue(snackbars(editor).contains(editor.getString(R.string.empty_username)));
        searchPlayer(editor, "Nobody");
        waitFor(() -> snackbars(editor).contains(editor.getString(R.string.username_not_found)));

        searchPlayer(editor, "Steve");
        waitFor(() -> editor.skinBitmap.getPixel(8, 8) == Color.GREEN);
        // the served skin is in the old format: it is expanded to 64x64 and shown in the view
        assertEquals(64, editor.skinBitmap.getHeight());
        assertEquals(Color.GREEN, editor.canvasBitmap.getPixel(4 * 6, 0));
    }

    private static Uri pngFile(Bitmap bitmap, String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(BaseActivity.toPngBytes(bitmap));
        out.close();
        return Uri.fromFile(file);
    }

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
        waitFor(() -> editor.skinBitmap.getPixel(8, 8) == Color.BLUE);
        assertEquals(Color.BLUE, editor.canvasBitmap.getPixel(4 * 6, 0));

        pickFromGallery(editor, pngFile(testSkin(32, 32), "small.png"));
        waitFor(() -> snackbars(editor).contains(editor.getString(R.string.invalid_image)));
        assertEquals(Color.BLUE, editor.skinBitmap.getPixel(8, 8));

        pickFromGallery(editor, null);
        assertTrue(snackbars(editor).contains(editor.getString(R.string.network_error)));
    }

    @Test
    public void uploadOpensTheGameSiteWithTheStoredImage() throws Exception {
        MineCraftEditorActivity editor = openSkin("upload");
        click(editor, R.id.exportButton);
        clickInDialog(R.id.serverUpload);
        clickInDialog(R.id.reset);
        assertTrue(snackbars(editor).contains(editor.getString(R.string.no_internet)));

        setOnline(true);
        click(editor, R.id.exportButton);
        clickInDialog(R.id.serverUpload);
        clickInDialog(R.id.crop);
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent browser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.minecraft.net/profile/skin/remote?url=" + AppConstants.apiBaseUrl + "myimg.php/"
                + editor.encodeBase64("http://skins.example/u/7.png"), browser.getData().toString());
        assertEquals(64, editor.skinBitmap.getHeight());
    }
}
