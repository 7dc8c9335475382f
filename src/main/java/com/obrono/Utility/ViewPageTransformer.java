package com.obrono.Utility;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Page transition of the intro pager: FADE cross-fades the pages in place instead of sliding them.
 */
public class ViewPageTransformer implements ViewPager.PageTransformer {

    public enum TransformType {
        FADE
    }

    private final TransformType mTransformType;

    public ViewPageTransformer(TransformType transformType) {
        mTransformType = transformType;
    }

    @Override
    public void transformPage(View page, float position) {
        if (mTransformType == TransformType.FADE) {
            if (position <= -1f || position >= 1f) {
                page.setAlpha(0f);
            } else {
                // Cancels the slide and fades by the distance from the centre.
                page.setTranslationX(-position * page.getWidth());
                page.setAlpha(1f - Math.abs(position));
            }
        }
    }
}
