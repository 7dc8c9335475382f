package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Lays the page out below its coordinator layout's app bar and makes it follow the bar, as the
 * layout's scrolling behaviour does; the part of the page that the shown app bar pushes below the
 * screen is kept free at its bottom, so the views at its bottom stay on screen.
 */
public class FixedBottomViewBehavior extends AppBarLayout.ScrollingViewBehavior {

    public FixedBottomViewBehavior(Context context) {
        super();
    }

    public FixedBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A view at the page's bottom: the page keeps room for it, so it needs no room of its own. */
    public void setLayout(View layout) {
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        boolean changed = super.onDependentViewChanged(parent, child, dependency);
        child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), Math.max(0, child.getBottom() - parent.getHeight()));
        return changed;
    }
}
