/*
 * Robolectric tests that start SlideUpActivity with Wi-Fi on against a SkinServer that
 * SkinServerHost starts afresh in each setUp. They cover the server lists, the daily free skins,
 * the saved collection, player search, gallery import, edit, dress and full view, saving, sharing,
 * uploading, locked premium skins, a paid subscription, push extras and the launch-count dialogs.
 * Tests act through helpers that click the same views a user would, then read the next dialog from
 * ShadowDialog and the next started activity from the shadow activity. Network answers arrive
 * later, so the helpers poll with await instead of a single idle. The server's users and uploads
 * maps show what requests reached it.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.await;
import static com.zalvatro.heziskined.ScreenTestSupport.setWifi;
import static com.zalvatro.heziskined.ScreenTestSupport.showsText;
import static com.zalvatro.heziskined.ScreenTestSupport.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.utils.AppPreferences;
import com.zalvatro.heziskined.utils.SkinDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import skinserver.SkinServer;

/**
 * The main screen against the skin server stand-in. Its index (newest first): "new" = 966, 965,
 * 964 (premium, special); featured 965, 960 (premium), 955; special 964, 956 (both premium).
 */
@RunWith(RobolectricTestRunner.class)
public class SlideUpServerTest {

    /**
     * The one Application shared by setUp, the preferences, the database helpers and the string
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SkinServer server;
    /**
     * Kept so the push test can send a second intent to the same running activity with newIntent.
     */
    private ActivityController<SlideUpActivity> controller;
    private SlideUpActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        server = SkinServerHost.start();
        StartApp.bindBilling(app, new UnpaidBillingService());
        setWifi(app, true);
        // Snackbar state would otherwise carry into this test from the one before.
        ScreenTestSupport.resetSnackbars();
        // Saving writes PNGs to external storage, so the permission is granted before any activity
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fixed device id lets the upload test find this device's sign-in in server.users.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device1");
    }

    @Test
    public void serverListsOnOpenAndInTheMenu() {
        open(new Intent());
        // On open the pager holds the three "new" skins, and the forward arrow shows.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nextButton).getVisibility());
        // Each pair is {menu position, expected count}: Featured (2) lists 965, 960 and 955, so 3;
        // Special (3) lists 964 and 956, so 2; Human (8) and Gaming (9) each expect 2 + 3 = 5.
        int[][] menu = {{2, 3}, {3, 2}, {8, 2 + 3}, {9, 2 + 3}};
        for (int[] entry : menu) {
            menu(entry[0]);
            assertEquals(label(entry[0]), text(activity, R.id.titleText));
            // The label is the assertion message, so a failure names the menu entry.
            assertEquals(label(entry[0]), entry[1], pager.getAdapter().getCount());
        }
    }

    @Test
    public void dailyFreeSkinsAreLockedForTodayAndComeTomorrow() {
        open(new Intent());
        menu(0);
        // The daily list loads over the network after the click, so the title and count are polled
        // together.
        await(() -> label(0).equals(text(activity, R.id.titleText)) && pager.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionLayout).getVisibility());
        assertEquals(app.getString(R.string.locked), text(activity, R.id.actionTitle));
        // A locked daily skin answers Apply with the dialog that holds the special-skins buy
        // button.
        activity.findViewById(R.id.applyButton).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buySpecialSkinsButton));

        // On the second daily skin the subtitle switches to the resets_in text.
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        assertEquals(app.getString(R.string.resets_in), text(activity, R.id.actionSubtitle));
    }

    @Test
    public void myCollectionShowsSavedSkinsAndDeleteKeepsTheArrowsRight() throws Exception {
        SkinDatabaseHelper db = new SkinDatabaseHelper(app);
        for (int colour : new int[]{Color.RED, Color.GREEN, Color.BLUE}) {
            // Ids come from the colour's int, so Color.RED (0xFFFF0000) gives "c-65536".
            save(db, "c" + colour, solid(64, 64, colour));
        }
        open(new Intent());
        // Position 4 lists the saved collection, here the three skins just written.
        menu(4);
        assertEquals(3, pager.getAdapter().getCount());
        activity.findViewById(R.id.nextButton).performClick();
        activity.findViewById(R.id.nextButton).performClick();
        idle();
        // The test takes the third work skin to be the one on page 2, the page it is now on.
        String last = db.loadWorkSkins().get(2).getImageId();

        activity.findViewById(R.id.applyButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteSkin).performClick();
        // After the delete the row is gone and the pager shrinks to two; the current item falls
        // back to 1, now the last page, so only the previous arrow shows.
        await(() -> db.countWorkSkins(last) == 0 && pager.getAdapter().getCount() == 2);

        assertEquals(0, db.countSkins(last));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.previousButton).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nextButton).getVisibility());
    }

    @Test
    public void searchByPlayerNameOpensTheEditor() {
        open(new Intent());
        menu(6);
        // An empty name is answered at once by a toast, while an unknown name needs a server round
        // trip and is polled.
        search("");
        assertEquals(app.getString(R.string.empty_username), ShadowToast.getTextOfLatestToast());
        search("NoSuchPlayer");
        await(() -> app.getString(R.string.username_not_found).equals(ShadowToast.getTextOfLatestToast()));

        search("Notch");
        // The editor receives the player's skin as a Base64 string in searchIntent.
        Bitmap notch = BaseActivity.decodeBase64Bitmap(awaitStarted(MineCraftEditorActivity.class).getStringExtra("searchIntent"));
        // Starting the editor used up the search dialog, so the menu entry is opened again before
        // the second name.
        menu(6);
        search("jeb_");
        Bitmap jeb = BaseActivity.decodeBase64Bitmap(awaitStarted(MineCraftEditorActivity.class).getStringExtra("searchIntent"));
        assertEquals(64, notch.getHeight());
        // The two players' skins must differ at (8, 8), which proves each search fetched its own
        // image.
        assertNotEquals(notch.getPixel(8, 8), jeb.getPixel(8, 8));

        setWifi(app, false);
        // Without Wi-Fi the same entry shows the no_internet text in the window, not a dialog.
        menu(6);
        assertShown(app.getString(R.string.no_internet));
    }

    @Test
    public void galleryImportOpensTheEditorWithEitherFormat() throws Exception {
        open(new Intent());
        Bitmap full = pick(solid(64, 64, Color.RED));
        assertEquals(Color.RED, full.getPixel(8, 8));
        // A 64x32 image reaches the editor as 64x64 and keeps its colour at (8, 8).
        Bitmap old = pick(solid(64, 32, Color.BLUE));
        assertEquals(64, old.getHeight());
        assertEquals(Color.BLUE, old.getPixel(8, 8));

        menu(7);
        // A 32x32 image is refused with invalid_image, and no editor is started.
        receivePicked(solid(32, 32, Color.RED));
        assertShown(app.getString(R.string.invalid_image));
    }

    @Test
    public void editDressAndFullViewCarryTheSkin() {
        open(new Intent());
        activity.findViewById(R.id.editButton).performClick();
        Intent edit = awaitStarted(MineCraftEditorActivity.class);
        // The first page holds 966, the newest entry of the "new" list.
        assertEquals("966", edit.getStringExtra("image_id"));
        assertNotNull(BaseActivity.decodeBase64Bitmap(edit.getStringExtra("skinIntent")));

        // The next page is 965; its full view, and then Dress from its tap dialog, both carry that
        // skin.
        next();
        action(R.id.fullSkinButton);
        Bitmap full = BaseActivity.decodeBase64Bitmap(awaitStarted(FullSkinActivity.class).getStringExtra("fullSkinIntent"));
        tap();
        ShadowDialog.getLatestDialog().findViewById(R.id.dressSkinButton).performClick();
        Intent dress = awaitStarted(DressActivity.class);
        assertEquals("965", dress.getStringExtra("dressIntentSkinID"));
        // The full view of 965 must differ at (8, 8) from the 966 skin sent to the editor.
        assertNotEquals(full.getPixel(8, 8), BaseActivity.decodeBase64Bitmap(edit.getStringExtra("skinIntent")).getPixel(8, 8));
    }

    @Test
    public void saveWritesNamedPngsInBothFormats() {
        open(new Intent());
        // The folder name is used as it stands and must match where the save writes.
        File dir = new File(Environment.getExternalStorageDirectory(), "pifuShuangceng");
        // An empty name gives a toast and leaves the naming dialog open, so it is dismissed by
        // hand before the next save.
        saveAs(R.id.shareNormalLayout, "");
        assertEquals(app.getString(R.string.empty_skin_name), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        saveAs(R.id.shareNormalLayout, "alex");
        // The file is written after the click returns, so the test polls until it is non-empty.
        await(() -> new File(dir, "alex.png").length() > 0);
        next();
        saveAs(R.id.shareHDLayout, "steve");
        await(() -> new File(dir, "steve.png").length() > 0);

        Bitmap alex = BitmapFactory.decodeFile(new File(dir, "alex.png").getPath());
        Bitmap steve = BitmapFactory.decodeFile(new File(dir, "steve.png").getPath());
        // The normal choice yields a 64-pixel-tall PNG and the HD choice a 32-pixel-tall one, and
        // the two pages' skins differ.
        assertEquals(64, alex.getHeight());
        assertEquals(32, steve.getHeight());
        assertNotEquals(alex.getPixel(8, 8), steve.getPixel(8, 8));
    }

    @Test
    public void shareSendsThePng() {
        open(new Intent());
        action(R.id.shareButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareNormalLayout).performClick();
        Bitmap first = sharedPng();
        next();
        action(R.id.shareButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareHDLayout).performClick();
        Bitmap second = sharedPng();
        assertEquals(64, first.getHeight());
        assertEquals(32, second.getHeight());
        assertNotEquals(first.getPixel(8, 8), second.getPixel(8, 8));
    }

    @Test
    public void uploadSignsInThenOpensTheBrowserOnTheStoredImage() throws Exception {
        open(new Intent());
        Bitmap first = upload(R.id.shareNormalLayout);
        // The first upload signs this device in, which the server records under the id set in
        // setUp.
        assertTrue(server.users.containsKey("device1"));
        next();
        Bitmap second = upload(R.id.shareHDLayout);
        assertEquals(64, first.getHeight());
        assertEquals(32, second.getHeight());
        assertNotEquals(first.getPixel(8, 8), second.getPixel(8, 8));

        setWifi(app, false);
        // With Wi-Fi off, the upload choice shows no_internet instead of contacting the server.
        action(R.id.uploadLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.shareNormalLayout).performClick();
        assertShown(app.getString(R.string.no_internet));
    }

    @Test
    public void unpaidPremiumSkinsStayLockedAndABuyGivesTheScreenBack() {
        open(new Intent());
        menu(3);
        // The tap lands on the first special skin, 964, whose options dialog offers the premium
        // button.
        tap();
        ShadowDialog.getLatestDialog().findViewById(R.id.premiumButton).performClick();
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(premium.isShowing());
        // The buy cannot succeed with unpaid billing; the check is only that the panel comes back
        // and the ad panel stays hidden.
        premium.findViewById(R.id.buySpecialSkinsButton).performClick();
        assertScreenUsable();

        menu(2);
        // The second featured skin is 960, a premium one, so Apply offers the no-ads buy.
        next();
        activity.findViewById(R.id.applyButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buyNoAdsButton).performClick();
        assertScreenUsable();
        activity.findViewById(R.id.noAdsButton).performClick();
        assertScreenUsable();
    }

    @Test
    public void subscribersSeeTodaysSkinAndTheirCollectionUnlocked() {
        // The three lists are parallel, so one entry is added to each to keep their indices
        // aligned.
        UnpaidBillingService paid = new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                Bundle owned = super.getPurchases(apiVersion, packageName, type, token);
                owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add("special_skins_monthly_updates");
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{}");
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
                return owned;
            }
        };
        StartApp.bindBilling(app, paid);
        save(new SkinDatabaseHelper(app), "mine", solid(64, 64, Color.RED));
        open(new Intent());
        menu(0);
        // With the subscription the daily list still has two skins, but the locked action bar
        // stays hidden.
        await(() -> pager.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.actionLayout).getVisibility());

        menu(4);
        // Calling onServiceConnected again with the paid service makes the screen reread
        // purchases; the collection then shows the single saved skin.
        activity.billingConnection.onServiceConnected(null, paid);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void pushExtrasShowThePromoDialogOnOpenAndOnNewIntent() {
        // The extras ask for a download promo with an image and a package name.
        Intent push = new Intent().putExtra("isDownload", "yes").putExtra("pkg", "com.example.game")
                .putExtra("img", "http://skins.example/files/skins/skin955.png")
                .putExtra("title", "New game").putExtra("textmessage", "Try it").putExtra("isonlymessage", "false");
        open(push);
        Dialog promo = promoDialog();
        assertEquals("New game", text(promo, R.id.dialogTitle));
        promo.findViewById(R.id.marketButton).performClick();
        // The market button opens a market URI built from the pkg extra.
        assertEquals("market://details?id=com.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

        // The second intent, with isonlymessage set to true and no image, shows a message-only
        // dialog with the market button hidden.
        controller.newIntent(new Intent(push).putExtra("title", "News").putExtra("img", "").putExtra("isonlymessage", "true"));
        promo = promoDialog();
        assertEquals("News", text(promo, R.id.dialogTitle));
        assertEquals(View.GONE, promo.findViewById(R.id.marketButton).getVisibility());
    }

    @Test
    public void launchCounterWelcomeRateAndMessageDialogs() {
        AppPreferences prefs = new AppPreferences(app);
        open(new Intent());
        // The first open shows the hint dialog; closing it clears the first-time pager hint flag.
        ShadowDialog.getLatestDialog().findViewById(R.id.closeView).performClick();
        assertFalse(prefs.isFirstTimeHintPager());

        // At an open count of 20 the next open raises it to 21 and shows the dialog holding
        // change_icon_later.
        prefs.setOpenCount(20);
        open(new Intent());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.change_icon_later));
        assertEquals(21, prefs.getOpenCount());

        // At 40 the open shows the no-ads buy dialog and the count restarts at 1.
        prefs.setOpenCount(40);
        open(new Intent());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.buyNoAdsButton));
        assertEquals(1, prefs.getOpenCount());

        SkinDatabaseHelper db = new SkinDatabaseHelper(app);
        for (int i = 0; i < 25; i++) {
            save(db, "full" + i, solid(64, 64, Color.GRAY));
        }
        // With 25 more skins saved, a tap on a skin brings a dialog with an OK button.
        tap();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok));
    }

    // ---- the user's steps

    private void open(Intent intent) {
        // Each call builds a new activity, so a test may open the screen more than once and the
        // fields then point to the latest one.
        controller = Robolectric.buildActivity(SlideUpActivity.class, intent).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.skinPager);
        // Opening is done when the pager has an adapter and the loading bar is no longer visible.
        await(() -> pager.getAdapter() != null && activity.findViewById(R.id.loadingBar).getVisibility() != View.VISIBLE);
    }

    private void menu(int position) {
        ListView list = (ListView) activity.findViewById(R.id.menuList);
        // The row is built through the adapter with no recycled view, so any position works even
        // if that row is not on screen.
        list.getAdapter().getView(position, null, list).findViewById(R.id.badgeLayout).performClick();
        idle();
    }

    private void next() {
        activity.findViewById(R.id.nextButton).performClick();
        idle();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 160, 200, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 160, 200, 0));
        // The 500 ms idle lets the pager turn the down/up pair into a tap and show the options
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Use -> a button of the action dialog. */
    private void action(int button) {
        activity.findViewById(R.id.applyButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private void search(String name) {
        // Whichever dialog was shown last must be the search dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.usernameText)).setText(name);
        dialog.findViewById(R.id.downloadButton).performClick();
    }

    private void saveAs(int format, String name) {
        action(R.id.saveButton);
        // The format chooser opens a naming dialog in its turn, so the latest dialog is read
        // again.
        ShadowDialog.getLatestDialog().findViewById(format).performClick();
        Dialog named = ShadowDialog.getLatestDialog();
        ((EditText) named.findViewById(R.id.skinTitleText)).setText(name);
        named.findViewById(R.id.saveSkinButton).performClick();
    }

    private Bitmap sharedPng() {
        // Sharing starts a chooser of any class; the ACTION_SEND intent inside it carries the
        // PNG's file URI as EXTRA_STREAM.
        Intent chooser = awaitStarted(null);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri png = send.getParcelableExtra(Intent.EXTRA_STREAM);
        return BitmapFactory.decodeFile(png.getPath());
    }

    /** Uploads the current skin; returns the image the built URL serves. */
    private Bitmap upload(int format) throws Exception {
        // The upload count is read first, so exactly one new upload can be checked afterwards.
        int before = server.uploads.size();
        action(R.id.uploadLayout);
        ShadowDialog.getLatestDialog().findViewById(format).performClick();
        String browser = awaitStarted(null).getDataString();
        assertTrue(browser, browser.startsWith("https://www.minecraft.net/profile/skin/remote?url="));
        assertEquals(before + 1, server.uploads.size());
        // The stored image's address follows "url=" (4 characters) and has whitespace stripped
        // before it is fetched from the server.
        String stored = browser.substring(browser.indexOf("url=") + 4).replaceAll("\\s", "");
        try (InputStream in = new URL(stored).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /** Import from gallery with the picked PNG; returns the skin the editor is opened with. */
    private Bitmap pick(Bitmap image) throws Exception {
        menu(7);
        receivePicked(image);
        return BaseActivity.decodeBase64Bitmap(awaitStarted(MineCraftEditorActivity.class).getStringExtra("galleryIntent"));
    }

    private void receivePicked(Bitmap image) throws Exception {
        // The picker is started for a result, and it is read from that queue.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same start is also taken off the plain started-activity queue, so that awaitStarted
        // later finds the editor rather than the picker.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The file name includes the size, so picks of different sizes write different cache
        // files.
        File file = new File(app.getCacheDir(), "picked" + image.getWidth() + "x" + image.getHeight() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The activity gets the picked file's URI back as if the gallery had answered with
        // RESULT_OK.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    // ---- checks

    private void assertScreenUsable() {
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slidingPanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adPanelLayout).getVisibility());
    }

    private Dialog promoDialog() {
        // The latest dialog is the fallback; otherwise the last shown dialog that has a market
        // button is used, since other dialogs may open on top of the promo.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.marketButton) != null) {
                dialog = shown;
            }
        }
        return dialog;
    }

    private void assertShown(String message) {
        await(() -> showsText(activity.getWindow().getDecorView(), message));
    }

    /** The next started activity of that class (any class when null), waiting for the network. */
    private Intent awaitStarted(Class<?> type) {
        // A one-element array lets the lambda store the intent it takes from the queue.
        Intent[] started = new Intent[1];
        // Each poll removes an intent from the queue, so a start of some other class that comes
        // first is the one compared below.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        if (type != null) {
            assertEquals(type.getName(), started[0].getComponent().getClassName());
        }
        return started[0];
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String label(int position) {
        // Only positions 0 to 3, 8 and 9 have labels here.
        int[] labels = {R.string.menu_daily_free, R.string.menu_new_skins, R.string.menu_featured, R.string.menu_special,
                0, 0, 0, 0, R.string.menu_human, R.string.menu_gaming};
        return app.getString(labels[position]);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * The same PNG goes to both the saved and the work tables under one id, as the collection and
     * delete tests expect.
     */
    private static void save(SkinDatabaseHelper db, String id, Bitmap bitmap) {
        Skin skin = new Skin();
        skin.setImageId(id);
        byte[] png = BaseActivity.toPngBytes(bitmap);
        skin.setSkinBitMaps(new ArrayList<>(Arrays.asList(png)));
        skin.setEditedSkinBitMap(png);
        db.saveSkin(skin);
        db.saveWorkSkin(skin);
    }
}
