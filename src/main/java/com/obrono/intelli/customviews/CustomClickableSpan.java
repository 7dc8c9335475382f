package com.obrono.intelli.customviews;

/**
 * A clickable span drawn in a given colour (the theme's link colour when none is given), without
 * underline.
 */
public abstract class CustomClickableSpan extends com.obrono.Entity.CustomClickableSpan {

    public CustomClickableSpan() {
        super();
    }

    public CustomClickableSpan(int color) {
        super(color);
    }
}
