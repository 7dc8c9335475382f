/*
 * Reacts to a battery-low broadcast. When the UseFindMyAndroid preference is on, it starts
 * LocationUpdateIntentService with the isSmsLoc and isFineLoc extras both set to false; otherwise
 * it only logs.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;

public class BatteryLowReceiver extends BroadcastReceiver {

    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BatteryLowReceiver.class);
        oG9Log.Log("BatteryLowReceiver::onReceive: Battery low broadcast received.");

        oSharedPreferences = G9SharedPreferences.getInstance(context);
        // Defaults to false, so nothing starts until the preference has been saved as true.
        boolean isUseMyAndroidEnabled = oSharedPreferences.getPreferences("UseFindMyAndroid", false);

        if (isUseMyAndroidEnabled) {
            oG9Log.Log("BatteryLowReceiver::onReceive: Find my android enabled.");

            Intent msgIntent = new Intent(context, LocationUpdateIntentService.class);
            msgIntent.putExtra("isSmsLoc", false);
            msgIntent.putExtra("isFineLoc", false);

            // From Android O onwards, startForegroundService is needed to start a service from a
            // receiver while the app may be in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                context.startForegroundService(msgIntent);
            else
                context.startService(msgIntent);

        } else {
            oG9Log.Log("BatteryLowReceiver::onReceive: Find my android disabled.");
        }
    }
}
