/*
 * Broadcast receiver that logs the app's package name and, when an intent arrives, tests whether
 * its data string contains that package name; the test leads to no further action.
 */
package com.obrono.intelli.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.apache.log4j.Logger;

public class NewAppReceiver extends BroadcastReceiver {

    private final Logger log = Logger.getLogger(TAG);
    private Context mContext;

    /**
     * Used by the logger field above; as a compile-time constant it already holds its value when
     * that field is initialised.
     */
    private final static String TAG = "UpdateReciever";

    private void startMigration() {
    }

    private void SendToken() {
    }

    private void addPNGtoPhotosExtensions() {
    }

    private void moveCacheDirectory() {
    }

    private void checkGuidAndDeviceID() {

    }

    private void checkAppRating() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("asghashfjkashjkasg",context.getPackageName());
        if (intent != null) {
            // The data string of a package broadcast normally holds the package URI, which is why
            // it is matched against the package name.
            String action = intent.getDataString();
            if (action.contains(context.getPackageName())) {
            }
        }
    }

    public void vCancelAlarmManager() {
    }
}
