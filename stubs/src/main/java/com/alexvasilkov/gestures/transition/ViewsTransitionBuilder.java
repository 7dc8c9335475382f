/*
 * Stand-in for GestureViews' old transition API (gesture-views 2.5.x): builds the animator of the
 * transition from a RecyclerView's item into a ViewPager's page, handing on to 2.8.3's
 * GestureTransitions.
 */
package com.alexvasilkov.gestures.transition;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alexvasilkov.gestures.transition.tracker.FromTracker;
import com.alexvasilkov.gestures.transition.tracker.IntoTracker;

public class ViewsTransitionBuilder<ID> {
    private RecyclerView mFromList;
    private ViewsTracker<ID> mFromTracker;
    private ViewPager mIntoPager;
    private ViewsTracker<ID> mIntoTracker;

    public ViewsTransitionBuilder<ID> fromRecyclerView(RecyclerView list, ViewsTracker<ID> tracker) {
        mFromList = list;
        mFromTracker = tracker;
        return this;
    }

    public ViewsTransitionBuilder<ID> intoViewPager(ViewPager pager, ViewsTracker<ID> tracker) {
        mIntoPager = pager;
        mIntoTracker = tracker;
        return this;
    }

    public ViewsTransitionAnimator<ID> build() {
        final ViewsTracker<ID> from = mFromTracker;
        final ViewsTracker<ID> into = mIntoTracker;
        return GestureTransitions.from(mFromList, new FromTracker<ID>() {
            @Override
            public int getPositionById(ID id) {
                return from.getPositionForId(id);
            }

            @Override
            public View getViewById(ID id) {
                return from.getViewForPosition(from.getPositionForId(id));
            }
        }).into(mIntoPager, new IntoTracker<ID>() {
            @Override
            public ID getIdByPosition(int position) {
                return into.getIdForPosition(position);
            }

            @Override
            public int getPositionById(ID id) {
                return into.getPositionForId(id);
            }

            @Override
            public View getViewById(ID id) {
                return into.getViewForPosition(into.getPositionForId(id));
            }
        });
    }
}
