/*
 * Stand-in for GestureViews' old transition API (gesture-views 2.5.x): a ViewsTracker whose ids are
 * the list positions.
 */
package com.alexvasilkov.gestures.transition;

public abstract class SimpleViewsTracker implements ViewsTracker<Integer> {

    @Override
    public int getPositionForId(Integer id) {
        return id;
    }

    @Override
    public Integer getIdForPosition(int position) {
        return position;
    }
}
