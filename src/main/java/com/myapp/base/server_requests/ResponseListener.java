package com.myapp.base.server_requests;

/**
 * Receives the outcome of a RequestManager request. Progress is optional: uploads and downloads
 * report (percentage, bytes done, bytes in all).
 */
public abstract class ResponseListener {

    public abstract void onSuccessResponse(ServerResponse serverResponse);

    /** A failure needs no handling by default; listeners that care override this. */
    public void onFailedResponse(ServerResponse serverResponse) {
    }

    public void onProgressResponse(long percentage, long current, long total) {
    }
}
