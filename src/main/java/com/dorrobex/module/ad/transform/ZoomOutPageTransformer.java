/*
 * Scales and fades ViewPager pages by their distance from the centre, linearly in both.
 */
package com.dorrobex.module.ad.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shrinks and fades a page as it moves away from the centre, down to MIN_SCALE and MIN_ALPHA one
 * page away.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Example: position 0.5 gives scale 0.925 and alpha 0.75. Position -2 is clamped to 1 and
        // gives 0.85 and 0.5.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
