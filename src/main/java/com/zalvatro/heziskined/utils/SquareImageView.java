/*
 * Image view that keeps itself square by measuring normally and then replacing the height with the
 * measured width, ignoring the height constraint. A view measured 300 wide becomes 300 by 300.
 */
package com.zalvatro.heziskined.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, since getMeasuredWidth is only valid after the normal measure pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredWidth = getMeasuredWidth();
        // we change measured height to be same as measured width, making this a square now
        setMeasuredDimension(measuredWidth, measuredWidth);
    }
}
