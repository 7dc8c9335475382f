/*
 * Stand-in for the view pager the photo viewer declares in PhotoView's package (in no PhotoView
 * release; it was the library sample's pager). A ViewPager that ignores the
 * IllegalArgumentException a zoomed PhotoView's multi-touch can raise while intercepting.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
