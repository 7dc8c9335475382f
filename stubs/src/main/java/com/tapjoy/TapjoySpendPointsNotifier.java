package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoySpendPointsNotifier: the answer to a spend points request.
 */
public interface TapjoySpendPointsNotifier {

    void getSpendPointsResponse(String currencyName, int pointTotal);

    void getSpendPointsResponseFailed(String error);
}
