/*
 * Stand-in for the old standalone AdMob SDK 6.x's Ad (com.google.ads, not served).
 */
package com.google.ads;

public interface Ad {
    boolean isReady();

    void loadAd(AdRequest request);

    void stopLoading();

    void setAdListener(AdListener listener);
}
