/*
 * On boot, for a logged-in user, re-registers scheduled alarms and services and resumes the backup
 * service if it was paused. It also starts SmsLocatorRequestsService when both the find-my-android
 * and SMS-locator preferences are on. Any exception is logged, and the finally block clears every
 * field so the receiver holds no context after onReceive returns.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ScheduleTimeUtil;

public class BootCompletedReceiver extends BroadcastReceiver {
    private final String TAG = "BootCompletedReceiver";
    private Context mContext;
    private G9Log oG9Log;

    private G9Utility oUtility;
    private G9SharedPreferences oSharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mContext = context;
            oUtility = new G9Utility(this.mContext.getApplicationContext());
            oSharedPreferences = G9SharedPreferences.getInstance(mContext);

            oG9Log = new G9Log();
            oG9Log.prepareLogSession(this.getClass());
            oG9Log.Log("BootCompletedReceiver : Boot Completed");

            //if user is not loggedin then no need to proceed further
            if (!oUtility.isLoggedInUser())
                return;

            ScheduleTimeUtil.RegisterAlarmsAndServices(mContext, true);

            // The helper's result only decides whether a start is logged.
            if (BackupServiceUtil.resumeTimelineServiceIfPaused(mContext))
                oG9Log.Log("BootCompletedReceiver : Service Start From Boot Completed");


            boolean isUseMyAndroidEnabled = oSharedPreferences.getPreferences("UseFindMyAndroid", false);
            boolean isUseSmsLocaterEnabled = oSharedPreferences.getPreferences("UseSmsLocator", false);

            // Both preferences default to false, so the SMS locator service starts only when each
            // has been saved as true.
            if (isUseMyAndroidEnabled && isUseSmsLocaterEnabled) {
                Intent msgIntent = new Intent(mContext, SmsLocatorRequestsService.class);
                // Started through the application context, which outlives this receiver.
                mContext.getApplicationContext().startService(msgIntent);
            }

        } catch (Exception ex) {
            oG9Log.Log("BootCompletedReceiver : Exception = " + oUtility.getErrorMessage(this.getClass(), ex));
        } finally {
            // Also runs after the early return for a logged-out user, because finally always
            // executes.
            oUtility = null;
            oSharedPreferences = null;
            mContext = null;
            oG9Log = null;
        }
    }
}
