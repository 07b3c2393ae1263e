/*
 * Exercises SkinDatabaseHelper's two tables, saved skins and work skins, using PNG bytes from
 * BaseActivity.toPngBytes. It then tests BaseActivity's expandSkin and cropSkin, which convert
 * between the 64x32 and 64x64 skin layouts. Marker pixels at chosen coordinates show where image
 * data ends up.
 */
package com.zalvatro.heziskined;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zalvatro.heziskined.model.Skin;
import com.zalvatro.heziskined.utils.SkinDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The skin store and the skin bitmap conversions the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class SkinStorageTest {

    @Test
    public void savedSkinLoadsBackAndLeavesBothTablesOnDelete() {
        SkinDatabaseHelper db = new SkinDatabaseHelper(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(3, 5, Color.RED);
        // One red marker pixel. PNG is lossless, so decoding must return exactly Color.RED.
        byte[] png = BaseActivity.toPngBytes(bitmap);

        // Both ids are saved into both tables, so each table starts with two rows.
        for (String id : new String[]{"first", "second"}) {
            Skin skin = new Skin();
            skin.setImageId(id);
            ArrayList<byte[]> bitmaps = new ArrayList<>();
            bitmaps.add(png);
            skin.setSkinBitMaps(bitmaps);
            skin.setEditedSkinBitMap(png);
            db.saveSkin(skin);
            db.saveWorkSkin(skin);
        }

        assertEquals(2, db.loadWorkSkins().size());
        // The id saved last comes back first from loadWorkSkins.
        assertEquals("second", db.loadWorkSkins().get(0).getImageId());
        assertArrayEquals(png, db.loadWorkSkin("first").getEditedSkinBitMap());
        assertEquals(Color.RED, BaseActivity.decodeBitmap(db.loadSkin("first").getSkinBitMaps().get(0)).getPixel(3, 5));

        db.deleteSkin("first");
        db.deleteWorkSkin("first");
        // After "first" is deleted from both tables, both counts are zero and one work skin
        // remains.
        assertEquals(0, db.countSkins("first"));
        assertEquals(0, db.countWorkSkins("first"));
        assertEquals(1, db.loadWorkSkins().size());
    }

    @Test
    public void legacySkinExpandsWithMirroredLimbsAndCropsBack() {
        // The activity is built but not set up; expandSkin and cropSkin are called on the bare
        // instance.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).get();
        Bitmap legacy = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        legacy.setPixel(8, 8, Color.BLUE);      // face
        legacy.setPixel(4, 20, Color.RED);      // right leg, column 4..7
        legacy.setPixel(44, 20, Color.GREEN);   // right arm, column 44..47

        Bitmap expanded = activity.expandSkin(legacy);

        assertEquals(64, expanded.getHeight());
        assertEquals(Color.BLUE, expanded.getPixel(8, 8));
        // each 4 px column is mirrored in place: x 4 -> 20 + 3, x 44 -> 36 + 3
        assertEquals(Color.RED, expanded.getPixel(23, 52));
        assertEquals(Color.GREEN, expanded.getPixel(39, 52));
        // The unmirrored spot at (20, 52) stays transparent (0). This shows the leg pixel was
        // flipped within its column rather than copied unchanged.
        assertEquals(0, expanded.getPixel(20, 52));

        Bitmap cropped = activity.cropSkin(expanded);
        // Cropping returns to 32 rows and keeps the face pixel in place.
        assertEquals(32, cropped.getHeight());
        assertEquals(Color.BLUE, cropped.getPixel(8, 8));
    }
}
