/*
 * Tests the home screen MainActivity with a local SkinServer started before every test and a
 * billing service bound before the activity is built. start() creates the activity, sets wifi
 * between create and start, then runs start, resume and visible and drains the main looper. The
 * tests click preset rows, the local tab backed by two cache folders, the tabs, the store and
 * share buttons, push-intent dialogs and the version check. They read started intents and dialogs
 * from Robolectric shadows. Teardown restores the API base URL and the server settings.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.await;
import static com.zalvatro.heziskined.ScreenTestSupport.install;
import static com.zalvatro.heziskined.ScreenTestSupport.resetSnackbars;
import static com.zalvatro.heziskined.ScreenTestSupport.setWifi;
import static com.zalvatro.heziskined.ScreenTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.zalvatro.heziskined.application.MyApplication;
import com.zalvatro.heziskined.utils.AppConstants;
import com.zalvatro.heziskined.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import skinserver.SkinServer;

/** The older home screen, opened by its explicit intent, with the billing stand-in bound. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, so restoreServer can undo tests that point
     * AppConstants.apiBaseUrl elsewhere.
     */
    private final String apiBaseUrl = AppConstants.apiBaseUrl;
    private SkinServer server;

    @Before
    public void forgetSnackbars() throws Exception {
        resetSnackbars();
        // Tests set fields on this server, such as latestVersionCode and adsCount, before they
        // start the activity.
        server = SkinServerHost.start();
    }

    @After
    public void restoreServer() {
        AppConstants.apiBaseUrl = apiBaseUrl;
        SkinServerHost.restoreSettings();
    }

    private MainActivity start(Intent intent, UnpaidBillingService billing, boolean online) {
        // Binds the given billing service before the activity is created.
        StartApp.bindBilling(app, billing);
        // The intent's class is overwritten with MainActivity, so tests can pass an intent that
        // carries only extras.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent.setClass(app, MainActivity.class)).create();
        setWifi(controller.get(), online);
        // postCreate(null) passes no saved state, as on a first launch.
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainActivity startOffline() {
        return start(new Intent(), new UnpaidBillingService(), false);
    }

    private int presetColour(int n) throws Exception {
        // Pixel (10,10) of asset character/n serves as the reference colour of preset n; presets 1
        // and 2 must differ for the row checks to mean anything.
        return BitmapFactory.decodeStream(app.getAssets().open("character/" + n)).getPixel(10, 10);
    }

    private static Bitmap decode(Intent intent, String extra) {
        return BaseActivity.decodeBase64Bitmap(intent.getStringExtra(extra));
    }

    private static View root(MainActivity activity) {
        return activity.getWindow().getDecorView();
    }

    private Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void presetRowsOpenTheEditorAndTheFullViewWithThatPresetsSkin() throws Exception {
        MainActivity activity = startOffline();
        ListView list = activity.findViewById(R.id.presetsList);
        assertEquals(AppConstants.cardHeight, list.getAdapter().getCount());
        assertNotEquals(presetColour(1), presetColour(2));

        for (int row = 0; row < 2; row++) {
            // Row n (counting from 0) opens the editor with image_id n+1 and that preset's skin as
            // a 64-high Base64 bitmap, and its fullscreen button opens the viewer with the same
            // skin. For row 1, image_id is "2" and pixel (10,10) matches character/2.
            list.getChildAt(row).performClick();
            Intent editor = nextStarted(activity);
            assertEquals(MineCraftEditorActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals("" + (row + 1), editor.getStringExtra("image_id"));
            Bitmap skin = decode(editor, "skinIntent");
            assertEquals(64, skin.getHeight());
            assertEquals(presetColour(row + 1), skin.getPixel(10, 10));

            list.getChildAt(row).findViewById(R.id.fullscreenButton).performClick();
            Intent full = nextStarted(activity);
            assertEquals(FullSkinActivity.class.getName(), full.getComponent().getClassName());
            assertEquals(presetColour(row + 1), decode(full, "fullSkinIntent").getPixel(10, 10));
        }
    }

    @Test
    public void presetDownloadWithoutNetworkSavesTheSkinAndSaysSo() throws Exception {
        MainActivity activity = startOffline();
        ListView list = activity.findViewById(R.id.presetsList);

        // Downloading row 1 offline still saves the skin: exactly one file ends up in
        // cache/pifuShuangceng, holding preset 2's colour.
        list.getChildAt(1).findViewById(R.id.downloadButton).performClick();

        // The save completes off the main thread, so the test waits for the confirmation text
        // before listing the folder.
        await(() -> showsText(root(activity), activity.getString(R.string.camera_ios11_page_alert_toast)));
        File[] saved = new File(app.getCacheDir(), "pifuShuangceng").listFiles();
        assertEquals(1, saved.length);
        assertEquals(presetColour(2), BitmapFactory.decodeStream(new FileInputStream(saved[0])).getPixel(10, 10));
    }

    /**
     * Writes the same blank 64x64 PNG under one name into both .pifuShuangceng and pifuShuangceng
     * in the cache and returns the dotted copy; deleting is later expected to remove both.
     */
    private File writeLocalSkin(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (String folder : new String[]{".pifuShuangceng", "pifuShuangceng"}) {
            File dir = new File(app.getCacheDir(), folder);
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, name))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return new File(app.getCacheDir(), ".pifuShuangceng/" + name);
    }

    @Test
    public void localTabListsItsFolderAndSharesExportsAndDeletesASkin() throws Exception {
        writeLocalSkin("first.png");
        writeLocalSkin("second.png");
        MainActivity activity = startOffline();
        ListView list = activity.findViewById(R.id.presetsList);

        // The local tab retitles the screen, lists the two skins, hides the hint and hides each
        // row's download button.
        activity.findViewById(R.id.localTab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.local_skin), ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.hint).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.downloadButton).getVisibility());
        // The first item's file name is read from the adapter, so the later checks follow
        // whichever file the list shows first.
        String name = ((File) list.getAdapter().getItem(0)).getName();

        list.getChildAt(0).performClick();
        // Share wraps an ACTION_SEND in a chooser. Its stream points at the same name under
        // .pifuShuangceng in external storage, and that file must exist.
        ShadowDialog.getLatestDialog().findViewById(R.id.shareButton).performClick();
        Intent chooser = nextStarted(activity);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".pifuShuangceng/" + name), shared);
        assertTrue(shared.exists());

        list.getChildAt(0).performClick();
        // Export confirms with the same text as the preset download, checked asynchronously.
        ShadowDialog.getLatestDialog().findViewById(R.id.exportButton).performClick();
        await(() -> showsText(root(activity), activity.getString(R.string.camera_ios11_page_alert_toast)));

        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Delete closes the dialog, drops the row and removes the file from both cache folders.
        dialog.findViewById(R.id.deleteButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(app.getCacheDir(), ".pifuShuangceng/" + name).exists());
        assertFalse(new File(app.getCacheDir(), "pifuShuangceng/" + name).exists());
    }

    @Test
    public void localTabWithNoSkinsShowsTheHint() {
        MainActivity activity = startOffline();
        // With no skins written, the list is empty and the hint is visible.
        activity.findViewById(R.id.localTab).performClick();
        assertEquals(0, ((ListView) activity.findViewById(R.id.presetsList)).getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hint).getVisibility());
    }

    @Test
    public void featuredTabShowsTheFeaturedPanelAndPresetsTabComesBack() {
        MainActivity activity = startOffline();
        // The featured tab shows its panel, hides the presets panel, retitles the screen and
        // highlights its label; the presets tab reverses all of these.
        activity.findViewById(R.id.tabFeatured).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.featuredPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.presetPanel).getVisibility());
        assertEquals(activity.getString(R.string.title_feature), ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(activity.getColor(R.color.highlight), ((TextView) activity.findViewById(R.id.featuredLabel)).getCurrentTextColor());

        activity.findViewById(R.id.tabPresets).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.featuredPanel).getVisibility());
        assertEquals(activity.getString(R.string.title_presets), ((TextView) activity.findViewById(R.id.titleText)).getText().toString());
        assertEquals(activity.getColor(R.color.tab_unselected), ((TextView) activity.findViewById(R.id.featuredLabel)).getCurrentTextColor());
    }

    @Test
    public void skinPackDialogOpensTheStorePageOrTheInstalledApp() {
        install(app, "com.minecraft.girlswodeshijiepifu");
        MainActivity activity = startOffline();

        activity.findViewById(R.id.skinPackOption).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.skin_1_2).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("market://details?id=com.minecraft.wodeshijiepifu"), nextStarted(activity).getData());

        activity.findViewById(R.id.skinPackOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.skin_1_3).performClick();
        assertEquals("com.minecraft.girlswodeshijiepifu", nextStarted(activity).getComponent().getPackageName());

        activity.findViewById(R.id.skinPackOption).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.CancelBtn).performClick();
        assertFalse(dialog.isShowing());
        // Cancel starts nothing, so getNextStartedActivity returns null.
        assertNull(nextStarted(activity));
    }

    @Test
    public void subscribeWithTheUnpaidStandInTakesTheLoadingViewDownAndKeepsAds() {
        MainActivity activity = startOffline();
        // With UnpaidBillingService, subscribing leaves the content visible and the loading view
        // gone, starts no activity, and keeps the ad-free flag off.
        activity.findViewById(R.id.subscribeButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        assertNull(nextStarted(activity));
        assertFalse(new AppPreferences(app).isAdFreeVersion());
    }

    @Test
    public void ownedNoAdsSubscriptionStaysAdFreeWhenAnotherSubscriptionFollows() {
        // The override reports two owned SKUs with parallel lists of empty JSON purchase data and
        // empty signatures. Owning no_ads_monthly_updates must set the ad-free flag even though
        // the special-skins SKU follows it.
        start(new Intent(), new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                ArrayList<String> skus = new ArrayList<>(Arrays.asList("no_ads_monthly_updates", "special_skins_monthly_updates"));
                owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
                owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList("{}", "{}")));
                owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("", "")));
                return owned;
            }
        }, false);
        assertTrue(new AppPreferences(app).isAdFreeVersion());
    }

    @Test
    public void rateShareAboutHelpAndCreateButtons() {
        MainActivity activity = startOffline();

        activity.findViewById(R.id.rateButton).performClick();
        // Rate opens the store details page for this app's own package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted(activity).getData());

        activity.findViewById(R.id.shareButton).performClick();
        // Share sends a chooser whose inner intent carries the share_app text, a newline and the
        // store web link for this package.
        Intent share = nextStarted(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app) + "\nhttp://play.google.com/store/apps/details?id=" + app.getPackageName(),
                share.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.aboutButton).performClick();
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.version_label) + " 4.3.0", ((TextView) about.findViewById(R.id.version_name)).getText().toString());
        about.findViewById(R.id.CancelBtn).performClick();
        assertFalse(about.isShowing());

        activity.findViewById(R.id.helpButton).performClick();
        assertEquals(HelpActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.findViewById(R.id.createButton).performClick();
        assertEquals(DressActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Create opens DressActivity and finishes the home screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promoDialogFromAPushShowsItsOfferAndOpensItsStorePage() {
        // A push-style intent with isDownload "yes", a package, an image, a title, a text and
        // isonlymessage "false" opens a dialog that has a download button.
        Intent push = new Intent().putExtra("isDownload", "yes").putExtra("pkg", "com.example.promo")
                .putExtra("img", "file:///android_asset/characterpri/1").putExtra("title", "New pack")
                .putExtra("textmessage", "Fifty new skins").putExtra("isonlymessage", "false");
        MainActivity activity = start(push, new UnpaidBillingService(), false);

        Dialog promo = ShadowDialog.getLatestDialog();
        assertEquals("New pack", ((TextView) promo.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Fifty new skins", ((TextView) promo.findViewById(R.id.txtDes)).getText().toString());
        promo.findViewById(R.id.DownloadBtn).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.promo"), nextStarted(activity).getData());
        promo.findViewById(R.id.promoCancelBtn).performClick();
        assertFalse(promo.isShowing());

        // putExtra changes the same intent, which is passed straight to onNewIntent with a new
        // title and isonlymessage "true"; the newest dialog shows that title and hides its
        // download button.
        activity.onNewIntent(push.putExtra("title", "Only news").putExtra("isonlymessage", "true"));
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals("Only news", ((TextView) message.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.DownloadBtn).getVisibility());
    }

    @Test
    public void verificationWithTheServerUnreachableShowsTheConnectionMessage() throws Exception {
        // Binding port 0 picks a free port, which is closed as soon as the try block ends, so the
        // base URL points at a local port where most likely nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppConstants.apiBaseUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        MainActivity activity = start(new Intent(), new UnpaidBillingService(), true);
        // The failed check must show the connection message and also dismiss loadingDialog.
        await(() -> showsText(root(activity), activity.getString(R.string.connection_century)));
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void verificationAnsweringSuccessAsksForAnUpdate() throws Exception {
        // The server reports version code 34 and an ads count of 7. The app is marked up to date
        // beforehand, so the test can see the flag cleared.
        server.latestVersionCode = 34;
        server.adsCount = 7;
        ((MyApplication) app).setUpToDate(true);
        MainActivity activity = start(new Intent(), new UnpaidBillingService(), true);

        // The dialog appears only after the asynchronous check, so the test waits until the newest
        // dialog contains the update button.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.updateButton) != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertFalse(shadowOf(update).isCancelable());
        assertFalse(((MyApplication) app).isUpToDate());
        assertEquals(server.adsCount, new AppPreferences(app).getAdsCount());
        // Update opens the store details page for this app.
        update.findViewById(R.id.updateButton).performClick();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), nextStarted(activity).getData());
    }
}
