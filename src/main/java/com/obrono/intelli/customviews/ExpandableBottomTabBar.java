package com.obrono.intelli.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A bar of tabs along the bottom of the gallery's full view: the tabs are its child views (from
 * the layout), and a tap on one tells the listener which tab and its position.
 */
public class ExpandableBottomTabBar extends LinearLayout {

    public interface OnTabClickedListener {
        void onTabClicked(View tab, int position);
    }

    private OnTabClickedListener mListener;

    public ExpandableBottomTabBar(Context context) {
        super(context);
    }

    public ExpandableBottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableBottomTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnTabClickedListener(OnTabClickedListener listener) {
        mListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    if (mListener != null) {
                        mListener.onTabClicked(tab, position);
                    }
                }
            });
        }
    }
}
