/*
 * Robolectric tests of DressActivity, which builds a skin from part catalogues. They cover opening
 * with a passed or default skin, stepping every catalogue category, random and reset, saving to my
 * works, exporting PNGs, handing off to the editor, importing from the gallery, storage
 * permissions and back. resetCursors runs first: it turns Wi‑Fi on, clears snackbars, sets
 * cityget.qq false and zeroes the AppConstants margin and padding statics, which would otherwise
 * carry values between tests. open and shows are package-level so DressServerTest reuses them. The
 * tests drive the screen with click and clickInDialog and read its fields directly:
 * currentSkinBitmap, jacketPartName, counterText, previewImage, session and utilsHelper.
 */
package com.zalvatro.heziskined;

import static com.zalvatro.heziskined.ScreenTestSupport.await;
import static com.zalvatro.heziskined.ScreenTestSupport.click;
import static com.zalvatro.heziskined.ScreenTestSupport.clickInDialog;
import static com.zalvatro.heziskined.ScreenTestSupport.setWifi;
import static com.zalvatro.heziskined.ScreenTestSupport.showsText;
import static com.zalvatro.heziskined.ScreenTestSupport.solid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.utils.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** The dress-up screen: opening, the part catalogues, save, export, editor, gallery import, back. */
@RunWith(RobolectricTestRunner.class)
public class DressTest {

    @Before
    public void resetCursors() throws ClassNotFoundException {
        setWifi(RuntimeEnvironment.getApplication(), true);
        ScreenTestSupport.resetSnackbars();
        cityget.qq = false;
        AppConstants.cardMarginLeft = AppConstants.cardMarginTop = AppConstants.cardMarginRight = 0;
        AppConstants.toolbarMarginLeft = AppConstants.toolbarMarginTop = AppConstants.toolbarMarginRight = 0;
        AppConstants.brushMarginLeft = AppConstants.brushMarginRight = 0;
        AppConstants.brushPaddingLeft = AppConstants.brushPaddingTop = 0;
        AppConstants.previewMarginLeft = AppConstants.previewMarginTop = AppConstants.previewMarginRight = 0;
        AppConstants.pagerMarginLeft = AppConstants.pagerMarginTop = AppConstants.pagerMarginRight = 0;
        AppConstants.dialogMarginLeft = AppConstants.dialogMarginTop = AppConstants.dialogMarginRight = 0;
    }

    /**
     * Runs the activity through setup() with the given intent, so extras are present when it is
     * created.
     */
    static DressActivity open(Intent intent) {
        return Robolectric.buildActivity(DressActivity.class, intent).setup().get();
    }

    /**
     * A plain intent with no extras, which gives the default character skin.
     */
    static DressActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), DressActivity.class));
    }

    /** Whether a text (a snackbar's, say) is on the screen. */
    static boolean shows(Activity activity, int stringId) {
        // The looper is idled first so that posted snackbars or toasts are attached before
        // showsText searches the decor view for the exact string.
        shadowOf(Looper.getMainLooper()).idle();
        return showsText(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    private static int previewPixel(DressActivity activity) {
        // Top-left pixel of the preview image; the cast requires previewImage to hold a
        // BitmapDrawable.
        return ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void opensWithThePassedSkinOrTheDefaultCharacter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressActivity.class);
        // The dressIntent extra carries a Base64 64x64 red bitmap, so probe (20,20) reads red.
        intent.putExtra("dressIntent", BaseActivity.encodeBitmapBase64(solid(64, 64, Color.RED)));
        DressActivity passed = open(intent);
        assertEquals(Color.RED, passed.currentSkinBitmap.getPixel(20, 20));

        DressActivity plain = open();
        // Without extras, the skin equals the asset skins/character.png.
        Bitmap character = BaseActivity.loadAssetBitmap(plain, "skins/character.png");
        assertTrue(character.sameAs(plain.currentSkinBitmap));
        // The screen opens on the main options with the preview hidden.
        assertEquals(View.VISIBLE, plain.mainOptionsPanel.getVisibility());
        assertEquals(View.GONE, plain.previewPanel.getVisibility());
    }

    @Test
    public void arrowsAndClearStepEveryCategoryOfEveryCatalogue() {
        // catalogue button, its panel, then per category: label button, probe x, probe y, count
        Object[][] catalogues = {
                {R.id.dressSkinCategory, R.id.dressSkinPanel, new int[][]{
                        {R.id.dressSkinTextButton, 20, 20, 45}, {R.id.dressEyesTextButton, 10, 11, 35},
                        {R.id.dressGlassesTextButton, 41, 11, 8}, {R.id.dressHatTextButton, 41, 1, 25},
                        {R.id.dressHairTextButton, 9, 1, 12}, {R.id.dressJacketTextButton, 20, 40, 48},
                        {R.id.dressPantsTextButton, 5, 40, 45}}},
                {R.id.dressGirlCategory, R.id.dressGirlPanel, new int[][]{
                        {R.id.girlDressSkinTextButton, 20, 20, 27}, {R.id.girlDressEyesTextButton, 10, 11, 31},
                        {R.id.girlDressGlassesTextButton, 41, 11, 8}, {R.id.girlDressHatTextButton, 41, 1, 16},
                        {R.id.girlDressHairTextButton, 9, 1, 58}, {R.id.girlDressJacketTextButton, 20, 40, 74},
                        {R.id.girlDressPantsTextButton, 5, 40, 70}}},
                {R.id.dressSkinButton, R.id.dressOtherPanel, new int[][]{
                        {R.id.otherDressSkinTextButton, 20, 20, 185}, {R.id.otherDressEyesTextButton, 10, 11, 73},
                        {R.id.otherDressHatTextButton, 41, 1, 75}, {R.id.otherDressHairTextButton, 9, 1, 227},
                        {R.id.otherDressJacketTextButton, 20, 40, 479}, {R.id.otherDressPantsTextButton, 5, 40, 432}}},
        };
        DressActivity activity = open();
        // Colour a category label's text takes once selected.
        int selected = activity.getResources().getColor(R.color.dress_label_selected);
        for (Object[] catalogue : catalogues) {
            // Each catalogue button must show its panel and the preview.
            click(activity, (Integer) catalogue[0]);
            assertEquals(View.VISIBLE, activity.findViewById((Integer) catalogue[1]).getVisibility());
            assertEquals(View.VISIBLE, activity.previewPanel.getVisibility());
            for (int[] category : (int[][]) catalogue[2]) {
                click(activity, category[0]);
                String name = activity.getResources().getResourceEntryName(category[0]);
                // The category's label is the first child of its button, and the entry name is the
                // failure message.
                assertEquals(name, selected, ((TextView) ((ViewGroup) activity.findViewById(category[0])).getChildAt(0)).getCurrentTextColor());
                // Clearing first makes the probe pixel read the bare skin under that category.
                click(activity, R.id.clearButton);
                int before = activity.currentSkinBitmap.getPixel(category[1], category[2]);
                int emptyPreview = previewPixel(activity);

                // From the cleared state, next shows item 1. For dressJacketTextButton the counter
                // reads "1/48", and both the probe pixel (20,40) and the preview pixel change.
                click(activity, R.id.nextArrow);
                assertEquals(name, "1/" + category[3], activity.counterText.getText().toString());
                assertNotEquals(name, before, activity.currentSkinBitmap.getPixel(category[1], category[2]));
                assertNotEquals(name, emptyPreview, previewPixel(activity));

                // The counter runs 0..count and wraps. From item 1 the first prev reaches 0 and
                // the second wraps to the last, so the jacket reads "48/48".
                click(activity, R.id.prevArrow);
                click(activity, R.id.prevArrow);
                assertEquals(name, category[3] + "/" + category[3], activity.counterText.getText().toString());
                // Clear gives "0/count" and restores the probe pixel to its bare value.
                click(activity, R.id.clearButton);
                assertEquals(name, "0/" + category[3], activity.counterText.getText().toString());
                assertEquals(name, before, activity.currentSkinBitmap.getPixel(category[1], category[2]));
            }
            // The back button's id comes from the panel's entry name with "Panel" replaced by
            // "BackButton", so dressSkinPanel gives dressSkinBackButton. If no such id exists,
            // getIdentifier returns 0.
            click(activity, activity.getResources().getIdentifier(
                    activity.getResources().getResourceEntryName((Integer) catalogue[1]).replace("Panel", "BackButton"), "id", activity.getPackageName()));
            assertEquals(View.VISIBLE, activity.mainOptionsPanel.getVisibility());
        }
    }

    @Test
    public void randomGivesAnOutfitAndResetGoesBackToTheBaseSkin() {
        DressActivity activity = open();
        // Only the reference is kept, so the test requires random to replace currentSkinBitmap
        // rather than draw into it; otherwise sameAs would compare the bitmap with itself.
        Bitmap base = activity.currentSkinBitmap;
        click(activity, R.id.dressRandomButton);
        assertNotEquals("empty", activity.jacketPartName);
        assertFalse(base.sameAs(activity.currentSkinBitmap));

        click(activity, R.id.dressResetButton);
        assertEquals("empty", activity.jacketPartName);
        assertTrue(base.sameAs(activity.currentSkinBitmap));
    }

    @Test
    public void savesToMyWorksUnderTheSkinIdOrANewOne() {
        grantStorage();
        DressActivity activity = open();
        // With no change yet, saving to my works only answers no_changes_to_save.
        click(activity, R.id.dressGalleryButton);
        clickInDialog(R.id.workSave);
        assertTrue(shows(activity, R.string.no_changes_to_save));

        click(activity, R.id.dressRandomButton);
        click(activity, R.id.dressGalleryButton);
        clickInDialog(R.id.workSave);
        assertTrue(shows(activity, R.string.skin_saved_to_works));
        List<Skin> works = activity.utilsHelper.loadWorkSkins();
        assertEquals(1, works.size());
        // A skin opened without an id is saved under a new id starting with "DRESS_".
        assertTrue(works.get(0).getImageId().startsWith("DRESS_"));
        assertTrue(activity.currentSkinBitmap.sameAs(BaseActivity.decodeBitmap(works.get(0).getEditedSkinBitMap())));
        // countSkins reports 2 for that id, while loadWorkSkins holds one row.
        assertEquals(2, activity.utilsHelper.countSkins(works.get(0).getImageId()));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressActivity.class);
        // With dressIntentSkinID given, saves go under "daily7" instead of a new id.
        intent.putExtra("dressIntentSkinID", "daily7");
        DressActivity again = open(intent);
        for (int i = 0; i < 2; i++) {
            click(again, R.id.dressRandomButton);
            click(again, R.id.dressGalleryButton);
            clickInDialog(R.id.workSave);
        }
        // Two saves still leave one work row for daily7, so the second save does not add a row.
        assertEquals(1, again.utilsHelper.countWorkSkins("daily7"));
        assertEquals(2, again.utilsHelper.countSkins("daily7"));
    }

    @Test
    public void exportsANamedPngInBothFormats() throws Exception {
        grantStorage();
        DressActivity activity = open();
        click(activity, R.id.dressRandomButton);
        // R.id.reset exports 64x64 as "dressed", and R.id.crop exports 64x32 as "dressed_old".
        int[] formats = {R.id.reset, R.id.crop};
        String[] names = {"dressed", "dressed_old"};
        for (int i = 0; i < 2; i++) {
            click(activity, R.id.dressGalleryButton);
            clickInDialog(R.id.saveTo);
            Dialog nameDialog = clickInDialog(formats[i]);
            clickInDialog(R.id.save);
            // Saving with an empty name shows empty_skin_name and keeps the name dialog, so its
            // field can still be filled.
            assertTrue(shows(activity, R.string.empty_skin_name));

            ((EditText) nameDialog.findViewById(R.id.editText)).setText(names[i]);
            clickInDialog(R.id.save);
            // The file is written under external storage in the folder pifuShuangceng, named after
            // the entered text plus ".png".
            File file = new File(Environment.getExternalStorageDirectory(), "pifuShuangceng/" + names[i] + ".png");
            byte[] png = Files.readAllBytes(file.toPath());
            Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(64, saved.getWidth());
            assertEquals(i == 0 ? 64 : 32, saved.getHeight());
        }
    }

    @Test
    public void opensTheEditorWithTheDressedSkin() {
        DressActivity activity = open();
        // Without a change, the editor is not opened and no_changes_to_save is shown.
        click(activity, R.id.dressSaveButton);
        assertTrue(shows(activity, R.string.no_changes_to_save));

        click(activity, R.id.dressRandomButton);
        // After a change, the editor starts with the skin as Base64 in skinIntent and a DRESS_ id
        // in image_id, and this screen finishes.
        click(activity, R.id.dressSaveButton);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineCraftEditorActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.currentSkinBitmap.sameAs(BaseActivity.decodeBase64Bitmap(started.getStringExtra("skinIntent"))));
        assertTrue(started.getStringExtra("image_id").startsWith("DRESS_"));
        assertTrue(activity.isFinishing());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DressActivity.class);
        intent.putExtra("dressIntentSkinID", "daily7");
        DressActivity withId = open(intent);
        click(withId, R.id.dressRandomButton);
        click(withId, R.id.dressSaveButton);
        // A passed skin id is handed on unchanged as image_id.
        assertEquals("daily7", shadowOf(withId).getNextStartedActivity().getStringExtra("image_id"));
    }

    @Test
    public void importsFromTheGallery() throws Exception {
        grantStorage();
        final DressActivity activity = open();
        // Glide's file-descriptor reader of a File trips on JDK 17's closed java.io (no
        // --add-opens in surefire's argLine); its stream reader alone reads the file.
        Glide.get(activity).unregister(File.class, ParcelFileDescriptor.class);
        click(activity, R.id.dressRandomizeButton);
        clickInDialog(R.id.skinUpload);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A random outfit first, so jacketPartName returning to "empty" shows the import was
        // applied.
        click(activity, R.id.dressRandomButton);
        File old = new File(activity.getCacheDir(), "old.png");
        FileOutputStream out = new FileOutputStream(old);
        // A 64x32 blue image: after import the skin is 64 high, and (20,52) in the lower half is
        // blue as well.
        solid(64, 32, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The picked file's URI is delivered as the answer to the recorded request.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(old)));
        await(() -> "empty".equals(activity.jacketPartName));
        assertEquals(64, activity.currentSkinBitmap.getHeight());
        assertEquals(Color.BLUE, activity.currentSkinBitmap.getPixel(20, 52));

        File small = new File(activity.getCacheDir(), "small.png");
        out = new FileOutputStream(small);
        solid(16, 16, Color.BLUE).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A 16x16 image is fed straight to onActivityResult with request code 111 and is rejected
        // as invalid_image.
        activity.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        await(() -> shows(activity, R.string.invalid_image));
        assertTrue(shows(activity, R.string.invalid_image));

        // A content URI that no provider serves gives network_error without an await.
        activity.onActivityResult(111, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/skin")));
        assertTrue(shows(activity, R.string.network_error));
    }

    @Test
    public void storagePermissionsAreAskedForAndADenialIsShown() {
        DressActivity activity = open();
        click(activity, R.id.dressGalleryButton);
        // Without a granted permission, the gallery button requests WRITE_EXTERNAL_STORAGE with
        // code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        click(activity, R.id.dressRandomizeButton);
        clickInDialog(R.id.skinUpload);
        // The upload option requests READ_EXTERNAL_STORAGE with code 2.
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // -1 is PackageManager.PERMISSION_DENIED, and the denial is shown as a snackbar or toast
        // text.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{-1});
        assertTrue(shows(activity, R.string.storage_permission_denied));
    }

    @Test
    public void backOpensTheMainScreen() {
        DressActivity activity = open();
        activity.onBackPressed();
        // the main screen, then the back splash (no ads: SplashActivity)
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Both started activities are checked, and the screen finishes.
        assertEquals(SlideUpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
