package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The "still processing" indicator on a gallery item. Start shows it spinning, Cancel hides it.
 */
public class CustomLoadingView extends ProgressBar {

    public CustomLoadingView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public CustomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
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
