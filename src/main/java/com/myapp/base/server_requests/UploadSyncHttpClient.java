package com.myapp.base.server_requests;

import com.loopj.android.http.SyncHttpClient;

/**
 * The synchronous client of RequestManager: a request runs on the caller's thread. cancelRequest
 * stops the request in progress.
 */
public class UploadSyncHttpClient extends SyncHttpClient {

    public void cancelRequest() {
        cancelAllRequests(true);
    }
}
