/*
 * Stand-in for PreviewSeekBarLayout of previewseekbar 1.x/2.x (com.github.rubensousa:previewseekbar);
 * only 3.x is served, without this class: the layout that holds a seek bar and its preview frame.
 */
package com.github.rubensousa.previewseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

public class PreviewSeekBarLayout extends FrameLayout {

    public PreviewSeekBarLayout(Context context) {
        super(context);
    }

    public PreviewSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewSeekBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Colours the layout's seek bar. */
    public void setTintColorResource(int colorRes) {
        ColorStateList tint = ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes));
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof SeekBar) {
                ((SeekBar) getChildAt(i)).setProgressTintList(tint);
                ((SeekBar) getChildAt(i)).setThumbTintList(tint);
            }
        }
    }
}
