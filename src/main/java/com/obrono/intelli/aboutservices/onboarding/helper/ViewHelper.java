/*
 * Static helpers that return a view's position on the whole screen, its centre point, and the
 * default display's size in pixels. Each result is a new Point.
 */
package com.obrono.intelli.aboutservices.onboarding.helper;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

public class ViewHelper {
    public static Point getViewLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        return new Point(x, y);
    }

    public static Point getViewCenterPoint(View view) {
        Point location = getViewLocation(view);
        // Halving uses integer division: a view 101 px wide at x=20 gives a centre x of 20+50=70.
        location.x += view.getWidth() / 2;
        location.y += view.getHeight() / 2;
        return location;
    }

    public static Point getDisplaySize(Context context) {
        Point point = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        return point;
    }
}
