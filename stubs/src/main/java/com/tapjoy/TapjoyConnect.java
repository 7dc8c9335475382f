package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK's TapjoyConnect (old offer-wall API, not served): the offer network
 * cannot be reached here, so connecting fails and the points requests are answered as failed.
 */
public class TapjoyConnect {

    private static final TapjoyConnect INSTANCE = new TapjoyConnect();
    private static final String UNAVAILABLE = "Tapjoy offers are not available";

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
                                            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
        if (notifier != null) {
            notifier.connectFail();
        }
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePointsFailed(UNAVAILABLE);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        notifier.getSpendPointsResponseFailed(UNAVAILABLE);
    }

    public void showOffers() {
    }
}
