package com.tapjoy;

/**
 * Stand-in for the Tapjoy SDK's TapjoyConnectNotifier: the answer to a connect request.
 */
public interface TapjoyConnectNotifier {

    void connectSuccess();

    void connectFail();
}
