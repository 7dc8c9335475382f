/*
 * Posts a push notification and logs on every broadcast it receives, and for
 * ACTION_MY_PACKAGE_REPLACED also shows a toast with the installed version name and code. When the
 * replaced package is this app, it schedules a job through AppUtil and refreshes the push device
 * ID.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.Utility.G9Log;
import com.obrono.intelli.utility.SharedPrefUtil;

public class UpdateReciever2 extends BroadcastReceiver {

    private final String TAG = this.getClass().getSimpleName();
    private G9NotificationManager g9NotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        g9NotificationManager = new G9NotificationManager(context);
        Log.d("asghashfjkashjkasg", "ok");
        if (intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            try {
                // Looks up this app's own package; a NameNotFoundException only prints its trace
                // and the rest of onReceive still runs.
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                Toast.makeText(context, "[My Package replaced] name: " + pInfo.versionName + " code: " + pInfo.versionCode,
                        Toast.LENGTH_LONG).show();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Posted on every call, whatever the action.
        g9NotificationManager.vShowPushNotification("gcloud", "test test test");



        G9Log oLog = G9Log.getInstance(context, getClass());
        oLog.Log(TAG, " :: onReceive was called :: ");

        // The rescheduling below runs only for MY_PACKAGE_REPLACED, when the intent carries no data
        // or its data names this app's own package.
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction()) && (intent.getData() == null || context.getPackageName().equals(intent.getData().getSchemeSpecificPart()))) {

            AppUtil.startJobScheduled(context, 1000, true);

             // Logs the version stored in shared preferences beside a fixed literal.
             oLog.Log(TAG, "Last saved version of app :: " + SharedPrefUtil.getAppVersion(context));
             oLog.Log(TAG, "new  version of app :: " + "10.4.8");


            AppUtil.updatePushDeviceID(context, false);
        }

    }
}
