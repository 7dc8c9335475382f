package com.obrono.Entity;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in a given colour (else the text's link colour), without the underline of
 * a plain link.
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
        ds.setColor(mColor != null ? mColor : ds.linkColor);
        ds.setUnderlineText(false);
    }
}
