/*
 * Stand-in for GestureViews' old transition API (gesture-views 2.5.x, built on the support
 * library): ViewsTracker, which 2.8.3 (the AndroidX version served here) replaced with the
 * trackers of GestureTransitions. Maps item ids to list positions and views.
 */
package com.alexvasilkov.gestures.transition;

import android.view.View;

public interface ViewsTracker<ID> {
    int NO_POSITION = -1;

    int getPositionForId(ID id);

    ID getIdForPosition(int position);

    View getViewForPosition(int position);
}
