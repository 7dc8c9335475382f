/*
 * Stand-in for ExoPlayer r2's SimpleExoPlayerView (com.google.android.exoplayer2.ui), not served
 * in any version the app's code fits: the frame a video is shown in, with its controls (the seek
 * bar) as child views from the layout.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SimpleExoPlayerView extends FrameLayout {

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
