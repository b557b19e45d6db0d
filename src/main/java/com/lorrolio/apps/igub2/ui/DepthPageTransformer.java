package com.lorrolio.apps.igub2.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Page change with depth: the page on the left slides as usual, while the page on the right stays
 * behind it, faded and scaled down to 75%, and grows into place as it is uncovered.
 */
public class DepthPageTransformer implements ViewPager2.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position < -1 || position > 1) {
            // off screen
            page.setAlpha(0f);
        } else if (position <= 0) {
            // current page, or the page on the left: default slide
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setTranslationZ(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // page on the right: held in place behind the current one
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationZ(-1f);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
