package com.obrono.intelli.entities;

/**
 * Told when the pending requests start and finish being sent.
 */
public interface PendingRequestListener {

    void onProcessStarted();

    void onProcessFinished();
}
