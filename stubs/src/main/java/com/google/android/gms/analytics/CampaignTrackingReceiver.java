package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for Google Analytics v4's CampaignTrackingReceiver: logs the install referrer that the
 * Play Store sends.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Log.d("Analytics", "referrer: " + intent.getStringExtra("referrer"));
        }
    }
}
