package com.obrono.intelli.utility.caseview.target;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Target a view by wrapping the view and using its location and dimensions
 */
public class ViewTarget implements Target {

    private final View mView;

    /**
     * Constructor accepting the view to wrap and target
     *
     * @param view View to wrap
     */
    public ViewTarget(View view) {
        mView = view;
    }

    /**
     * Constructor accepting an resource id of the view to wrap
     *
     * @param viewId   Resource Id of the view to wrap
     * @param activity Activity the view exists in
     */
    public ViewTarget(int viewId, Activity activity) {
        // If the id is not in the activity's layout this stores null, and getPoint and getBounds
        // then throw.
        mView = activity.findViewById(viewId);
    }

    @Override
    public Point getPoint() {
        final int[] location = new int[2];
        mView.getLocationInWindow(location);
        // Centre in window coordinates, with integer halving: a view at x=40 that is 101 px wide
        // gives x=90.
        int x = location[0] + mView.getWidth() / 2;
        int y = location[1] + mView.getHeight() / 2;
        return new Point(x, y);
    }

    @Override
    public Rect getBounds() {
        final int[] location = new int[2];
        mView.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // Uses measured width and height, while getPoint uses laid-out width and height, so the
        // two can disagree.
        return new Rect(x, y, x + mView.getMeasuredWidth(), y + mView.getMeasuredHeight());
    }

    /**
     * Returns the wrapped view
     *
     * @return Wrapped view
     */
    public View getView() {
        return mView;
    }
}
