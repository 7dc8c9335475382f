/*
 * Stand-in for AdColony 2.x's AdColonyV4VCAd (com.jirbo.adcolony, not served): showing it ends the
 * attempt at once, unshown (no fill), so no reward follows.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
    private AdColonyAdListener mListener;

    public AdColonyV4VCAd(String zoneId) {
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        mListener = listener;
        return this;
    }

    public void show() {
        if (mListener != null) mListener.onAdColonyAdAttemptFinished(this);
    }
}
