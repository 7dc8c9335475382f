/*
 * Stand-in for the pinned-section list view the app names com.hb.views.PinnedSectionListView (a
 * copy with one more accessor; served as de.halfbit.pinnedsection.PinnedSectionListView, which does
 * the work): adds getPinnedView, the view of the section header currently pinned at the top.
 */
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The pinned header's view, or null when no section is pinned.
     */
    public View getPinnedView() {
        try {
            Field section = de.halfbit.pinnedsection.PinnedSectionListView.class.getDeclaredField("mPinnedSection");
            section.setAccessible(true);
            Object pinned = section.get(this);
            if (pinned == null) return null;
            Field view = pinned.getClass().getDeclaredField("view");
            view.setAccessible(true);
            return (View) view.get(pinned);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
