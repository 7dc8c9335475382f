/*
 * On power disconnection, before API 24, clears the device's plugged-in flag for a logged-in user.
 * Any exception is printed rather than thrown.
 */
package com.obrono.intelli.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;

import java.util.logging.Logger;

/**
 * this broadcast only works on pre Api 24
 */
public class PowerDisconnectedReceiver extends BroadcastReceiver {

    final Logger log = Logger.getLogger(PowerConnectedReceiver.class.getSimpleName());
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ajkhasjkghajkhg","hhhhhh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return;
        }
        try {

            // Logged-out users keep the flag unchanged.
            if (!AppUtil.isLoggedInUser(context))
                return;

            log.info("Power Disconnected");
            SharedPrefUtil.setDevicePluggedInStatus(context,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
