/*
 * Stand-in for the old Google+ PlusClient (removed from Play services; Google+ is shut down). It
 * never connects: connect() reports API_UNAVAILABLE to the connection-failed listener.
 */
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
    private final OnConnectionFailedListener mFailedListener;

    private PlusClient(OnConnectionFailedListener failedListener) {
        mFailedListener = failedListener;
    }

    @Override
    public void connect() {
        if (mFailedListener != null)
            mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isConnected() {
        return false;
    }

    public static class Builder {
        private final OnConnectionFailedListener mFailedListener;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mFailedListener = failedListener;
        }

        public Builder clearScopes() {
            return this;
        }

        public PlusClient build() {
            return new PlusClient(mFailedListener);
        }
    }
}
