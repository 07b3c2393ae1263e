/*
 * Image view whose height is always twice its measured width, regardless of the height constraint.
 * A width of 150 gives a 150 by 300 view.
 */
package com.zalvatro.heziskined.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageViewColor extends ImageView {

    public SquareImageViewColor(Context context) {
        super(context);
    }

    public SquareImageViewColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewColor(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, since getMeasuredWidth is only valid after the normal measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // we change measured height to be twice the measured width
        setMeasuredDimension(measuredWidth, measuredWidth * 2);
    }
}
