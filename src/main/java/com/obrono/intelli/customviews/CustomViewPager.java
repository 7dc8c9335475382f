package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A view pager whose swiping between pages can be switched off (pages still change in code).
 */
public class CustomViewPager extends com.obrono.Entity.CustomViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        setScrollable(enabled);
    }
}
