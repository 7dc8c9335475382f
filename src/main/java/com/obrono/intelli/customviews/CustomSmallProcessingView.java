package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The small "still processing" indicator on a gallery item. Start shows it spinning, Cancel hides it.
 */
public class CustomSmallProcessingView extends CustomLoadingView {

    public CustomSmallProcessingView(Context context) {
        super(context);
    }

    public CustomSmallProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSmallProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
