package com.obrono.intelli.customviews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in a given colour (the theme's link colour when none is given), without
 * underline.
 */
public abstract class CustomClickableSpan extends ClickableSpan {

    private final Integer mColor;

    public CustomClickableSpan() {
        mColor = null;
    }

    public CustomClickableSpan(int color) {
        mColor = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (mColor != null) {
            ds.setColor(mColor);
        }
        ds.setUnderlineText(false);
    }
}
