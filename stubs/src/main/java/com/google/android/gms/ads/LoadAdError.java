// Stand-in for the Google Mobile Ads SDK's newer API (20.x and later), which is not served here:
// the error of an ad load.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The stand-ins never have an ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String MOBILE_ADS_DOMAIN = "com.google.android.gms.ads";

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /** The error every load of the stand-ins reports. */
    public static LoadAdError noAd() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", MOBILE_ADS_DOMAIN);
    }
}
