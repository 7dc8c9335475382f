package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Keeps a view at the bottom of a coordinator layout while its app bar scrolls; the page's own
 * view (setLayout) keeps room for it at its bottom.
 */
public class FixedBottomViewBehavior extends CoordinatorLayout.Behavior<View> {

    private View mLayout;

    public FixedBottomViewBehavior(Context context) {
        super();
    }

    public FixedBottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The page above the view, which keeps room for it. */
    public void setLayout(View layout) {
        mLayout = layout;
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // The view keeps its place at the bottom; the page keeps room under its content for it.
        if (mLayout != null) {
            mLayout.setPadding(mLayout.getPaddingLeft(), mLayout.getPaddingTop(), mLayout.getPaddingRight(), child.getHeight());
        }
        return true;
    }
}
