/*
 * Robolectric tests of DressActivity's network paths, run against a SkinServer that SkinServerHost
 * starts before each test: importing a skin by player name, and uploading the dressed skin. Each
 * test first turns Wi‑Fi on and starts the server. Afterwards AppConstants.apiBaseUrl is put back
 * and SkinServerHost restores its settings, because one test points the base URL at an unreachable
 * port. Tests set server fields such as adsCount, updateCatch and latestVersionCode, drive the UI
 * through click, clickInDialog and await, then read server.uploads, server.users, server.skins and
 * the activity's session. uploadDressedSkin is the path shared by the three upload tests.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.DressTest.open;
import static com.zalvatro.heziskined.DressTest.shows;
import static com.zalvatro.heziskined.ScreenTestSupport.await;
import static com.zalvatro.heziskined.ScreenTestSupport.click;
import static com.zalvatro.heziskined.ScreenTestSupport.clickInDialog;
import static com.zalvatro.heziskined.ScreenTestSupport.setWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.widget.EditText;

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

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import skinserver.SkinServer;

/** Import by player name and upload, against the skin server stand-in (SkinServerHost). */
@RunWith(RobolectricTestRunner.class)
public class DressServerTest {

    /**
     * JUnit builds one instance per test, so this holds the base URL from before the test ran, and
     * restoreServer writes it back.
     */
    private final String apiBaseUrl = AppConstants.apiBaseUrl;
    private SkinServer server;

    @Before
    public void startServer() throws Exception {
        setWifi(RuntimeEnvironment.getApplication(), true);
        // The server handle is kept so tests can set its answers and inspect what it stored.
        server = SkinServerHost.start();
    }

    @After
    public void restoreServer() {
        AppConstants.apiBaseUrl = apiBaseUrl;
        SkinServerHost.restoreSettings();
    }

    @Test
    public void importsByPlayerNameOrSaysWhyNot() throws Exception {
        final DressActivity activity = open();
        // A random outfit comes first so that a later import visibly resets jacketPartName to
        // "empty".
        click(activity, R.id.dressRandomButton);
        click(activity, R.id.dressRandomizeButton);
        // The returned dialog holds the name field and the search button.
        Dialog nameDialog = clickInDialog(R.id.nameSearch);
        EditText name = (EditText) nameDialog.findViewById(R.id.text);

        // An empty name is rejected at once, so no await is needed.
        nameDialog.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());

        name.setText("nobody");
        nameDialog.findViewById(R.id.search).performClick();
        // The unknown-name answer arrives asynchronously, so the latest toast is polled until it
        // matches.
        await(() -> activity.getString(R.string.username_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.username_not_found), ShadowToast.getTextOfLatestToast());

        // Steve's skin is in the old 64x32 format: his right leg is mirrored into the left one
        Bitmap served = BitmapFactory.decodeStream(new URL(AppConstants.mcApiSkinUrl + "Steve").openStream());
        // served is decoded straight from the server's skin URL so it can be compared with what
        // the screen builds.
        name.setText("Steve");
        nameDialog.findViewById(R.id.search).performClick();
        // jacketPartName returning to "empty" marks the import as applied.
        await(() -> "empty".equals(activity.jacketPartName));
        // Pixel (4,20) of the 64x32 image must appear at (20,52) of the 64x64 result.
        assertEquals(served.getPixel(4, 20), activity.currentSkinBitmap.getPixel(20, 52));
        // A successful search closes the name dialog.
        assertFalse(nameDialog.isShowing());

        // With Wi‑Fi off, the same search answers no_internet right away, without a request.
        setWifi(activity, false);
        nameDialog.findViewById(R.id.search).performClick();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Shared upload path. It grants write storage and fixes ANDROID_ID to "device1", so the server
     * records that user. It then dresses randomly so there is a change and picks server upload
     * with the R.id.reset option. It returns without waiting, so callers await the outcome.
     */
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
        // The stored total of 3 is checked later as the session's lastCount.
        new AppPreferences(RuntimeEnvironment.getApplication()).setTotalSkins(3);
        server.adsCount = 30;
        server.updateCatch = 5;
        final DressActivity activity = uploadDressedSkin();
        // The upload ends by starting a browser intent, so the test waits for one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The last key of server.uploads is read as the stored name of this upload.
        String stored = new ArrayList<>(server.uploads.keySet()).get(server.uploads.size() - 1);
        // The page URL carries apiBaseUrl + "myimg.php/" + the Base64 of the stored name.
        assertEquals("https://www.minecraft.net/profile/skin/remote?url=" + AppConstants.apiBaseUrl + "myimg.php/"
                + activity.encodeBase64(stored), browser.getDataString());
        // device1 was signed in on the server.
        assertTrue(server.users.containsKey("device1"));
        assertTrue(activity.currentSkinBitmap.sameAs(BaseActivity.decodeBitmap(server.uploads.get(stored))));
        // the server's answer is kept: ad counts, cache signature, skin total (its newest id; and the old total)
        assertEquals(30, activity.session.getAdsCount());
        assertEquals(5, activity.session.getUpdateCatch());
        // The total is set to the highest id in server.skins, while lastCount keeps the 3 set
        // before.
        assertEquals((long) Collections.max(server.skins.keySet()), activity.session.getTotalSkins());
        assertEquals(3, activity.session.getLastCount());
        assertTrue(activity.application.isUpToDate());
    }

    @Test
    public void uploadRefusedByTheServerAsksForAnUpdate() throws Exception {
        // With latestVersionCode 34, the server refuses the upload and the screen shows an update
        // dialog.
        server.latestVersionCode = 34;
        // The count is taken before the upload, so an unchanged size proves nothing was stored.
        int uploads = server.uploads.size();
        final DressActivity activity = uploadDressedSkin();
        // The update dialog is recognised by its close button.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertNotNull(update.findViewById(R.id.close));
        assertFalse(activity.application.isUpToDate());
        assertEquals(uploads, server.uploads.size());

        update.findViewById(R.id.close).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void uploadSaysWhenThereIsNoConnectionOrNoServer() throws Exception {
        // Offline, no_internet is already showing when uploadDressedSkin returns.
        setWifi(RuntimeEnvironment.getApplication(), false);
        DressActivity offline = uploadDressedSkin();
        assertTrue(shows(offline, R.string.no_internet));

        // a server that can't be reached
        setWifi(RuntimeEnvironment.getApplication(), true);
        // Nothing answers on port 1 of the loopback address, so the request fails and
        // network_error is awaited.
        AppConstants.apiBaseUrl = "http://127.0.0.1:1/api/";
        final DressActivity activity = uploadDressedSkin();
        await(() -> shows(activity, R.string.network_error));
        assertTrue(shows(activity, R.string.network_error));
    }
}
