/*
 * Reports a single tap on the pager to a listener, passing the index of the page currently shown.
 * Touches are fed to a GestureDetector from a touch listener that never consumes them, so normal
 * swiping still reaches the pager while taps are recognized alongside it.
 */
package com.zalvatro.heziskined.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager which supports click events
 */
public class ClickableViewPager extends ViewPager {

    private ItemClickListener itemClickListener;

    public ClickableViewPager(Context context) {
        super(context);
        setupGestureDetector();
    }

    public ClickableViewPager(Context context, AttributeSet attrs) {
        super(context,attrs);
        setupGestureDetector();
    }

    /**
     * Sets up the gesture detector
     */
    private void setupGestureDetector() {
        final GestureDetector gestureDetector = new GestureDetector(getContext(),new TapGestureListener());
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false lets the event continue to the pager's own touch handling;
                // returning true would stop swipes.
                return false;
            }
        });
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if(itemClickListener != null) {
                itemClickListener.onItemClick(getCurrentItem());
            }
            return true;
        }
    }

    /**
     * Sets the listener
     * @param itemClickListener
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
