/*
 * Stand-in for the old standalone AdMob SDK 6.x's AdView (com.google.ads, not served). Ads can't
 * be had here: every load reports NO_FILL to the listener and the view stays empty.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void loadAd(AdRequest request) {
        if (mListener != null) mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
    }

    @Override
    public void stopLoading() {
    }

    @Override
    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void destroy() {
        mListener = null;
    }
}
