/*
 * Keeps one HSV triple that both touch handling and drawing read: touches left of the strip set
 * hue across and saturation down, touches on the strip set value down, and each change redraws.
 * onDraw caches the hue and saturation area as a bitmap built for the current value, and rebuilds
 * it whenever value or size changes. setColor loads any colour into the triple, and getColor turns
 * the triple back into a colour.
 */
package com.zalvatro.heziskined.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks an opaque colour by touch: the left area sets hue (across) and saturation (down), the
 * strip on the right sets brightness (down).
 */
public class ColorPicker extends View {

    /**
     * Starts as hue 0, saturation 0, value 1, which is white until setColor or a touch changes it.
     */
    private final float[] hsv = {0, 0, 1};

    private final Paint markPaint = new Paint();

    /**
     * The area cache depends on hsv[2] and on the size; null forces onDraw to rebuild it.
     */
    private Bitmap area;

    public ColorPicker(Context context) {
        super(context);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        // A new colour may carry a new value, so the cached area is dropped.
        area = null;
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private int stripLeft() {
        // The strip takes the right eighth. Example: width 400 gives 400*7/8 = 350, so the area is
        // 0..349 and the strip is 350..399.
        return getWidth() * 7 / 8;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        // fx is scaled by the area width only, so a touch on the strip gives fx above 1; the clamp
        // keeps it at 1, and only the area branch uses it.
        float fx = Math.max(0, Math.min(1, event.getX() / stripLeft()));
        float fy = Math.max(0, Math.min(1, event.getY() / getHeight()));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (event.getX() < stripLeft()) {
                // Example: a touch at x 175 of a 350-wide area gives fx 0.5 and hue 179.5.
                hsv[0] = fx * 359;
                hsv[1] = 1 - fy;
            } else {
                hsv[2] = 1 - fy;
                // The area pixels were built with the old value, so they must be rebuilt.
                area = null;
            }
            invalidate();
        }
        // Returning true for every action after layout keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = stripLeft();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        // The rebuild makes one HSVToColor call per pixel, for example 350*400 = 140000 calls, so
        // it runs only when the cache is stale.
        if (area == null || area.getWidth() != w || area.getHeight() != h) {
            area = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Column x gives hue x*359/w; row 0 gives saturation 1, and lower rows fall
                    // towards 0.
                    pixels[y * w + x] = Color.HSVToColor(new float[]{x * 359f / w, 1 - (float) y / h, hsv[2]});
                }
            }
            area.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        canvas.drawBitmap(area, 0, 0, null);
        // Each strip row uses the chosen hue and saturation, with value going from 1 at the top
        // down towards 0 at the bottom.
        for (int y = 0; y < h; y++) {
            markPaint.setColor(Color.HSVToColor(new float[]{hsv[0], hsv[1], 1 - (float) y / h}));
            canvas.drawLine(w, y, getWidth(), y, markPaint);
        }
        // Black marks on bright colours and white marks on dark ones keep the marks visible.
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        // The 8 px circle sits where the current hue and saturation map back onto the area.
        canvas.drawCircle(hsv[0] / 359 * w, (1 - hsv[1]) * h, 8, markPaint);
        canvas.drawLine(w, (1 - hsv[2]) * h, getWidth(), (1 - hsv[2]) * h, markPaint);
        // Putting the style back to FILL leaves the shared paint as the strip loop expects on the
        // next draw.
        markPaint.setStyle(Paint.Style.FILL);
    }
}
