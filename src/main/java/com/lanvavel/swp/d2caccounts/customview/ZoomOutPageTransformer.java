/*
 * Pages more than one width from the centre are hidden. Nearer pages shrink with distance, down to
 * 0.85, and fade in step with their scale.
 */
package com.lanvavel.swp.d2caccounts.customview;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades pages as they move away from the centre of a ViewPager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        int width = page.getWidth();
        int height = page.getHeight();
        // Position 0.1 gives scale 0.9; from 0.15 outward the scale stays 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float horzMargin = width * (1 - scale) / 2;
        float vertMargin = height * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps scale 0.85 to 1 onto alpha 0.5 to 1; scale 0.9 gives about 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
