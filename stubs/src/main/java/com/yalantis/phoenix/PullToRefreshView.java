/*
 * Stand-in for Phoenix pull-to-refresh (com.yalantis:phoenix), not served: a pull-to-refresh
 * container; here the AndroidX swipe-to-refresh layout, whose pull calls the refresh listener.
 */
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class PullToRefreshView extends SwipeRefreshLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public PullToRefreshView(Context context) {
        super(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /** Phoenix drew a sun or other scenes; the swipe layout has one look. */
    public void setRefreshStyle(int style) {
    }
}
