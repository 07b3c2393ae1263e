/*
 * Checks the full-screen 3D viewer. Each test encodes a bitmap as Base64 into the fullSkinIntent
 * extra, builds FullSkinActivity through setup, and reads its private skinBitmap field by
 * reflection. One test shows a 64x64 skin unchanged over the mine_sheep background; the other has
 * a 64x32 skin converted to 64x64.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.zalvatro.heziskined.minecraftskinrender.SkinGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The 3D view, opened with the Base64 skin the other screens send as "fullSkinIntent". */
@RunWith(RobolectricTestRunner.class)
public class FullSkinActivityTest {

    private static FullSkinActivity show(Bitmap skin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullSkinActivity.class)
                .putExtra("fullSkinIntent", BaseActivity.encodeBitmapBase64(skin));
        return Robolectric.buildActivity(FullSkinActivity.class, intent).setup().get();
    }

    private static Bitmap shownSkin(FullSkinActivity activity) {
        // skinBitmap is private, so ReflectionHelpers reads the decoded bitmap from the activity.
        return ReflectionHelpers.getField(activity, "skinBitmap");
    }

    @Test
    public void showsAModernSkinAsGivenOverTheBackground() {
        Bitmap skin = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        skin.eraseColor(Color.BLUE);
        // A red pixel in the lower half, which a 64x32 image lacks, shows that a modern skin is
        // used as given.
        skin.setPixel(20, 52, Color.RED);
        FullSkinActivity activity = show(skin);

        assertTrue(activity.findViewById(R.id.skinViewClothes) instanceof SkinGLSurfaceView);
        assertEquals(Color.RED, shownSkin(activity).getPixel(20, 52));
        assertEquals(Color.BLUE, shownSkin(activity).getPixel(8, 8));
        BitmapDrawable background = (BitmapDrawable) ((KenBurnsView) activity.findViewById(R.id.imageBG)).getDrawable();
        // One pixel of the background is compared with the decoded mine_sheep resource to confirm
        // that this drawable is shown.
        assertEquals(BitmapFactory.decodeResource(activity.getResources(), R.drawable.mine_sheep).getPixel(5, 5),
                background.getBitmap().getPixel(5, 5));
    }

    @Test
    public void convertsALegacy64x32SkinTo64x64() {
        Bitmap legacy = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        legacy.setPixel(8, 8, Color.BLUE);     // face
        legacy.setPixel(4, 20, Color.RED);     // right leg, column 4..7
        Bitmap shown = shownSkin(show(legacy));

        assertEquals(64, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(8, 8));
        // The 64x32 right leg sits at x 0..15, y 16..31, and its copy moves 16 right and 32 down
        // with each face mirrored: front column 4 of 4..7 becomes 7, then 7+16=23, and row
        // 20+32=52.
        assertEquals(Color.RED, shown.getPixel(23, 52));   // left leg, the column mirrored
    }
}
