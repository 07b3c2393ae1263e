package com.zalvatro.heziskined.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    /**
     * The field is static, so the most recently built transformer sets the scale for all
     * instances.
     */
    private static float scaleFactor = 1f;

    public DepthPageTransformer(boolean isZoom){
        if(isZoom){
            // Pages at rest are shown at 85% size; off-screen pages keep this scale and 0.7 alpha.
            scaleFactor = 0.85f;
        }else{
            scaleFactor = 1f;
        }
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Half the space freed by scaling; at scale 0.85 and height 1000 this is 75px.
        float vMargin = pageHeight * (1 - scaleFactor) / 2;
        float hMargin = pageWidth * (1 - scaleFactor) / 2;

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setAlpha(0.7f);
            view.setTranslationX(hMargin - vMargin / 2);

        } else if (position <= 1) { // [-1,1]

            // Modify the default slide transition to shrink the page as well
            float slideFactor = Math.max(scaleFactor, 1 - Math.abs(position));
            vMargin = pageHeight * (1 - slideFactor) / 2;
            hMargin = pageWidth * (1 - slideFactor) / 2;
            if (position < 0) {
                // Left pages move right and right pages move left, which pulls neighbouring pages
                // toward the centre.
                view.setTranslationX(hMargin - vMargin / 2);
            } else {
                view.setTranslationX(-hMargin + vMargin / 2);
            }


            // Scale the page down (between scaleFactor and 1)
            view.setScaleX(slideFactor);
            view.setScaleY(slideFactor);

            // Fade the page relative to its size.

            view.setAlpha(scaleFactor == 1f ? 1f : 0.7f + (slideFactor -  scaleFactor) / (1 -  scaleFactor) * 0.3f);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setAlpha(0.7f);
            view.setTranslationX(-hMargin + vMargin/2);

        }
    }
}
