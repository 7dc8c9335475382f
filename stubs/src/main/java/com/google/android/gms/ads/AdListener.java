// Stand-in for the Google Mobile Ads SDK's AdListener (play-services-ads-lite 19.0.1 is served,
// but its AdListener lacks the newer onAdFailedToLoad(LoadAdError) that the current app overrides).
// It keeps the 19.0.1 members, so the served AdView and the older code still work with it.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }

    /** Older callback: reported on as the newer one, with the code in a LoadAdError. */
    public void onAdFailedToLoad(int errorCode) {
        onAdFailedToLoad(new LoadAdError(errorCode, "Ad failed to load: " + errorCode, LoadAdError.MOBILE_ADS_DOMAIN));
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
