/*
 * Reads the Play install referrer through InstallReferrerClient and forwards it both to the
 * caller's callback and to the Google Analytics CampaignTrackingReceiver.
 * buildInstallReferrerClient must run before startCampaignMeasurement, because it creates the
 * client and stores the Context used later. On a disconnect the callback is asked to retry until a
 * static counter reaches three, after which the connection is closed.
 */
package com.obrono.intelli.managers;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.obrono.intelli.activities.CampaignMeasurementCallback;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class CampaignMeasurement {

    private static final int mRetryConnectionCount = 3;
    /**
     * Static, so the retry count is shared by all instances for the life of the process.
     */
    private static int mRetryCount = 0;

    private Context context;
    private InstallReferrerClient referrerClient;

    public void buildInstallReferrerClient(Context context) {
        this.context = context;
        referrerClient = InstallReferrerClient.newBuilder(context).build();
    }

    public void startCampaignMeasurement(final CampaignMeasurementCallback callback) {
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {

                // Only OK is handled. Any other response code gets no callback and leaves the
                // connection open.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:

                        // Connection established.
                        try {
                            // If this throws a RemoteException, neither onCallSuccess nor
                            // closeConnection runs.
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            String referrerUrl = response.getInstallReferrer();
                            trackInstallReferrer(referrerUrl);
                            callback.onCallSuccess(referrerUrl);
                            closeConnection();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // Retry a limited number of times, then give up.

                if (mRetryCount < mRetryConnectionCount) {
                    mRetryCount++;
                    callback.retryConnectToService();
                } else {
                    closeConnection();
                }
            }
        });
    }

    /**
     * Builds an INSTALL_REFERRER intent carrying the referrer and calls the receiver's onReceive
     * directly on the main thread instead of broadcasting it.
     */
    private void trackInstallReferrer(final String referrerUrl) {

        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
                Intent intent = new Intent("com.android.vending.INSTALL_REFERRER");
                intent.putExtra("referrer", referrerUrl);
                receiver.onReceive(context, intent);
            }
        });
    }

    private void closeConnection() {
        referrerClient.endConnection();
    }
}
