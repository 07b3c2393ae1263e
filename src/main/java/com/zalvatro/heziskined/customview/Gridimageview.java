/*
 * Shows one bitmap unscaled at the view's top-left and sizes the view to exactly that bitmap,
 * leaving any zoom to the view's own scale. It then overlays grid lines every CELL pixels in the
 * paint colour. setImageBitmap keeps its own reference to the bitmap, which onMeasure and onDraw
 * use. It asks for a new layout only when the bitmap's size changes.
 */
package com.zalvatro.heziskined.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The editor's pixel grid: its bitmap drawn 1:1 over its background (one bitmap pixel per view
 * pixel, zoom is done with setScaleX/Y), with a line every cell in the colour setColor sets (0
 * hides them).
 */
public class Gridimageview extends ImageView {

    /**
     * Example: a 64-px-wide bitmap gets vertical lines at 0, 6, ..., 60. The edge at 64 gets a
     * line only when the width is a multiple of 6.
     */
    private static final int CELL = 6;

    private final Paint linePaint = new Paint();

    private Bitmap bitmap;

    public Gridimageview(Context context) {
        super(context);
    }

    public Gridimageview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The first bitmap, or a null on either side, also counts as resized, because the measured
        // size comes from the bitmap.
        boolean resized = bitmap == null || bm == null || bitmap.getWidth() != bm.getWidth() || bitmap.getHeight() != bm.getHeight();
        bitmap = bm;
        super.setImageBitmap(bm);
        if (resized) {
            // onMeasure reads the bitmap's size, so only a size change needs a relayout; an equal
            // size only needs a redraw.
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (bitmap == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The parent's measure specs are ignored here, so the view is always exactly the
            // bitmap's size.
            setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        // Colour 0 is fully transparent, which is how setColor(0) hides the grid.
        if (linePaint.getColor() == 0) {
            return;
        }
        for (int x = 0; x <= bitmap.getWidth(); x += CELL) {
            // The half-pixel offset puts each line in the middle of a pixel column, so it is drawn
            // crisply.
            canvas.drawLine(x + 0.5f, 0, x + 0.5f, bitmap.getHeight(), linePaint);
        }
        for (int y = 0; y <= bitmap.getHeight(); y += CELL) {
            canvas.drawLine(0, y + 0.5f, bitmap.getWidth(), y + 0.5f, linePaint);
        }
    }
}
