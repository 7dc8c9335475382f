package com.myapp.base.server_requests;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Response handler of a chunk upload. UploadChunkBytesEntity reports each block it has written
 * through onRequestProgress.
 */
public abstract class UploadRequestAsynchttpResponseHandler extends AsyncHttpResponseHandler {

    public void onRequestProgress(long current, long total) {
    }
}
