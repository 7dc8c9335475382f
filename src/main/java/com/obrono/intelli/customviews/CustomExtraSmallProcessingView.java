package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The tiny "still processing" indicator on a list row. Start shows it spinning, Cancel hides it.
 */
public class CustomExtraSmallProcessingView extends ProgressBar {

    public CustomExtraSmallProcessingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CustomExtraSmallProcessingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public CustomExtraSmallProcessingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setIndeterminate(true);
    }

    public void Start() {
        setVisibility(View.VISIBLE);
    }

    public void Cancel() {
        setVisibility(View.GONE);
    }
}
