package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.DressTest.await;
import static com.zalvatro.heziskined.DressTest.click;
import static com.zalvatro.heziskined.DressTest.clickInDialog;
import static com.zalvatro.heziskined.DressTest.network;
import static com.zalvatro.heziskined.DressTest.open;
import static com.zalvatro.heziskined.DressTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Import by player name and upload, against a small local server standing in for the name
 * lookup and the skin server (only what these flows ask).
 */
@RunWith(RobolectricTestRunner.class)
public class DressServerTest {

    private HttpServer server;
    private String apiBaseUrl, mcApiSkinUrl;
    private volatile boolean serverSaysUpdate;
    private volatile String login, upload;

    @Before
    public void startServer() throws Exception {
        network(true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/rawskin/", exchange -> {
            byte[] body = new byte[0];
            if (exchange.getRequestURI().getPath().endsWith("/steve")) {
                Bitmap skin = DressTest.solid(64, 32, Color.MAGENTA);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                skin.compress(Bitmap.CompressFormat.PNG, 100, png);
                body = png.toByteArray();
            }
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/api/", exchange -> {
            String query = "" + exchange.getRequestURI().getQuery();
            String json;
            if ("POST".equals(exchange.getRequestMethod())) {
                upload = new String(readAll(exchange.getRequestBody()), "ISO-8859-1");
                json = "{\"settings\":{\"success\":true},\"data\":[{\"image_url\":\"http://127.0.0.1/u1.png\"}]}";
            } else if (query.contains("action=login")) {
                login = query;
                json = "{\"settings\":{\"success\":true},\"data\":[{\"id\":\"u1\"}]}";
            } else {
                json = "{\"settings\":{\"success\":" + serverSaysUpdate + ",\"adscount\":30,\"adscountforslider\":4,\"updatecatch\":5},\"data\":[{\"id\":7}]}";
            }
            byte[] body = json.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            exchange.close();
        });
        server.start();
        apiBaseUrl = AppConstants.apiBaseUrl;
        mcApiSkinUrl = AppConstants.mcApiSkinUrl;
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConstants.apiBaseUrl = base + "/api/";
        AppConstants.mcApiSkinUrl = base + "/rawskin/";
    }

    @After
    public void stopServer() {
        server.stop(0);
        AppConstants.apiBaseUrl = apiBaseUrl;
        AppConstants.mcApiSkinUrl = mcApiSkinUrl;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void importsByPlayerNameOrSaysWhyNot() throws Exception {
        final DressActivity activity = open();
        click(activity, R.id.dressRandomButton);
        click(activity, R.id.dressRandomizeButton);
        Dialog nameDialog = clickInDialog(R.id.nameSearch);
        EditText name = (EditText) nameDialog.findViewById(R.id.text);

        nameDialog.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());

        name.setText("nobody");
        nameDialog.findViewById(R.id.search).performClick();
        await(() -> activity.getString(R.string.username_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.username_not_found), ShadowToast.getTextOfLatestToast());

        name.setText("steve");
        nameDialog.findViewById(R.id.search).performClick();
        await(() -> "empty".equals(activity.jacketPartName));
        assertEquals(Color.MAGENTA, activity.currentSkinBitmap.getPixel(20, 52));
        assertFalse(nameDialog.isShowing());

        network(false);
        nameDialog.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    private DressActivity uploadDressedSkin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
        DressActivity activity = open();
        click(activity, R.id.dressRandomButton);
        click(activity, R.id.dressGalleryButton);
        clickInDialog(R.id.serverUpload);
        clickInDialog(R.id.reset);
        return activity;
    }

    @Test
    public void uploadVerifiesSignsInUploadsAndOpensTheGamePage() throws Exception {
        new AppPreferences(RuntimeEnvironment.getApplication()).setTotalSkins(3);
        final DressActivity activity = uploadDressedSkin();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://www.minecraft.net/profile/skin/remote?url=" + AppConstants.apiBaseUrl + "myimg.php/"));
        assertTrue(login.contains("username=device1"));
        assertTrue(upload.contains("u1") && upload.contains("PNG"));
        // the server's answer is kept: ad counts, cache signature, skin total (and the old total)
        assertEquals(30, activity.session.getAdsCount());
        assertEquals(5, activity.session.getUpdateCatch());
        assertEquals(7, activity.session.getTotalSkins());
        assertEquals(3, activity.session.getLastCount());
        assertTrue(activity.application.isUpToDate());
    }

    @Test
    public void uploadRefusedByTheServerAsksForAnUpdate() throws Exception {
        serverSaysUpdate = true;
        final DressActivity activity = uploadDressedSkin();
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update.findViewById(R.id.close));
        assertFalse(activity.application.isUpToDate());
        assertEquals(null, upload);

        update.findViewById(R.id.close).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void uploadSaysWhenThereIsNoConnectionOrNoServer() throws Exception {
        network(false);
        DressActivity offline = uploadDressedSkin();
        assertTrue(shows(offline, R.string.no_internet));

        network(true);
        AppConstants.apiBaseUrl = "http://127.0.0.1:1/api/";
        final DressActivity activity = uploadDressedSkin();
        await(() -> shows(activity, R.string.network_error));
        assertTrue(shows(activity, R.string.network_error));
    }
}
