package com.myapp.base.server_requests;

/**
 * Receives the outcome of a RequestManager request. Progress is optional: uploads and downloads
 * report (percentage, bytes done, bytes in all).
 */
public abstract class ResponseListener {

    public abstract void onSuccessResponse(ServerResponse serverResponse);

    public abstract void onFailedResponse(ServerResponse serverResponse);

    public void onProgressResponse(long percentage, long current, long total) {
    }
}
