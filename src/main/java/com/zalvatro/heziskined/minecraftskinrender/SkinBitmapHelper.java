package com.zalvatro.heziskined.minecraftskinrender;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * Brings skins in the old 64x32 layout to the 64x64 layout the screens draw with, and keeps the
 * base skin the dress-up screen composes onto.
 */
public class SkinBitmapHelper {

    private static Bitmap skinBitmap;

    public static boolean needsConversion(Bitmap skin) {
        return skin.getWidth() == 64 && skin.getHeight() == 32;
    }

    /**
     * The old skin at the top; the left leg and arm (y 48..63) made from the right ones at y 16,
     * each 4 px column mirrored on its own, as BaseActivity.expandSkin does.
     */
    public static Bitmap convert(Bitmap skin) {
        Bitmap result = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(skin, 0, 0, null);
        Matrix mirror = new Matrix();
        mirror.preScale(-1, 1);
        for (int column = 0; column < 4; column++) {
            canvas.drawBitmap(Bitmap.createBitmap(skin, column * 4, 16, 4, 16, mirror, false), 16 + column * 4, 48, null);
            canvas.drawBitmap(Bitmap.createBitmap(skin, 40 + column * 4, 16, 4, 16, mirror, false), 32 + column * 4, 48, null);
        }
        return result;
    }

    public static void setSkinBitmap(Bitmap skin) {
        skinBitmap = skin;
    }
}
