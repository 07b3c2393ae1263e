/*
 * Turns one gesture into view changes. ACTION_DOWN stores the raw finger position and the view's
 * translation, and one-finger moves set the translation to the start value plus the raw delta. A
 * second finger stores the finger distance and the current scale, and two-finger moves scale from
 * there. Raw coordinates are used for panning, so the view moving under the finger does not change
 * the delta.
 */
package com.zalvatro.heziskined.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pans the touched view with one finger and pinch-zooms it with two, by its translation and
 * scale; the scale starts from setScale.
 */
public class TouchHandler implements View.OnTouchListener {

    /**
     * Shared across gestures, so a pinch continues from the last scale; setScale must match the
     * view's real scale when the view is scaled elsewhere.
     */
    private float scale = 1;

    private float startX;
    private float startY;
    private float startTranslationX;
    private float startTranslationY;
    private float startDistance;
    private float startScale;

    public void setScale(int scale) {
        this.scale = scale;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                startY = event.getRawY();
                startTranslationX = v.getTranslationX();
                startTranslationY = v.getTranslationY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // getX is in the view's scaled local space, so multiplying by getScaleX gives
                // screen pixels. Example: fingers 100 px apart on screen at scale 2 read 50
                // locally, and 50*2 = 100.
                startDistance = distance(event) * v.getScaleX();
                startScale = scale;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1 && startDistance > 0) {
                    // Example: startScale 2, a start distance of 100 and a current distance of 150
                    // give 2*150/100 = 3; the floor of 1 stops zooming out below 1:1.
                    scale = Math.max(1, startScale * distance(event) * v.getScaleX() / startDistance);
                    v.setScaleX(scale);
                    v.setScaleY(scale);
                } else if (event.getPointerCount() == 1) {
                    v.setTranslationX(startTranslationX + event.getRawX() - startX);
                    v.setTranslationY(startTranslationY + event.getRawY() - startY);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // A zero distance makes later multi-finger moves skip scaling until the next
                // ACTION_POINTER_DOWN sets a new start.
                startDistance = 0;
                break;
        }
        // Consuming every event keeps the whole gesture coming to this listener.
        return true;
    }

    /**
     * Measures only between pointer indexes 0 and 1, so callers must have at least two pointers.
     */
    private static float distance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
