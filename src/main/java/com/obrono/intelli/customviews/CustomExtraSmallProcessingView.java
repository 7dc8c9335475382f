package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tiny "still processing" indicator on a list row. Start shows it spinning, Cancel hides it.
 */
public class CustomExtraSmallProcessingView extends CustomLoadingView {

    public CustomExtraSmallProcessingView(Context context) {
        super(context);
    }

    public CustomExtraSmallProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomExtraSmallProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
