package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyNotifier: the answer to a points balance request.
 */
public interface TapjoyNotifier {

    void getUpdatePoints(String currencyName, int pointTotal);

    void getUpdatePointsFailed(String error);
}
