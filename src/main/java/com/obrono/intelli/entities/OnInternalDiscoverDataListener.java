package com.obrono.intelli.entities;

import com.myapp.base.server_requests.ServerResponse;

/**
 * Receives the start and failure of a discover data request, and decides whether an answer is
 * still wanted (an answer to an older request is dropped).
 */
public interface OnInternalDiscoverDataListener {

    void onListingStart(boolean fullRefresh, String requestTag);

    void onListingFailed(ServerResponse response, boolean fullRefresh, String requestTag);

    boolean shouldHandleResponse(ServerResponse response);
}
