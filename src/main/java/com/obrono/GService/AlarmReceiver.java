/*
 * Handles scheduled alarm broadcasts for a logged-in user and branches on the alarm type stored in
 * the intent extras. A location alarm starts the location service when the setting allows it. A
 * daily alive alarm shows notifications, sends a last-use update, starts the notification feed
 * after 48 hours without a request, and kicks off a backup after two idle days. Any other type,
 * and any intent without extras, falls through to re-arming the daily schedule and starting the
 * timeline backup when auto upload is on.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;

public class AlarmReceiver extends BroadcastReceiver {
    private final String TAG = AlarmReceiver.class.getSimpleName();
    private G9Utility oUtility;
    private G9SharedPreferences oSharedPreferences;
    /**
     * 48 hours in seconds (48 × 3600), compared against elapsed Unix seconds.
     */
    private long m48HoursInUnixTime = 172800;
    /**
     * Windows file times count 100-nanosecond ticks, so 10,000,000 ticks make one second.
     */
    private long WINDOWS_TICK = 10000000;
    /**
     * Seconds between the Windows file time epoch and the Unix epoch.
     */
    private long SEC_TO_UNIX_EPOCH = 11644473600L;
    private G9Log oG9Log;

    public static final String EXTRA_ALARM_TYPE = "AlarmType";

    @Override
    public void onReceive(Context context, Intent intent) {
        oUtility = new G9Utility(context);
        oSharedPreferences = G9SharedPreferences.getInstance(context);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        oG9Log.Log(TAG + " : onReceive");
        // Users who are not logged in only get a log line, and no alarm type is handled.
        if (!oUtility.isLoggedInUser()) {
            oG9Log.Log(TAG + " : User Name : False");
        } else {
            boolean isSetDailySchedule = true;

            Bundle extras = intent.getExtras();
            if (extras != null) {
                // getInt returns 0 when the key is absent, so an intent without this extra is
                // matched as whichever alarm type has ordinal 0.
                int alarmType = extras.getInt(EXTRA_ALARM_TYPE);
                if (alarmType == Enumeration.AlarmType.GetLocationAlarm.ordinal()) {
                    oG9Log.Log(TAG + " : onReceive : GetLocationAlarm");
                    boolean isUseMyAndroidEnabled = oSharedPreferences.getPreferences("UseFindMyAndroid", false);
                    if (isUseMyAndroidEnabled) {
                        Intent msgIntent = new Intent(context, LocationUpdateIntentService.class);
                        msgIntent.putExtra("isSmsLoc", false);
                        msgIntent.putExtra("isFineLoc", false);
                        msgIntent.putExtra("isLocator", true);
                        // From Android O on, a service started while the app is in the background
                        // must go through startForegroundService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(msgIntent);
                        } else {
                            context.startService(msgIntent);
                        }
                    }
                    return;
                } else if (alarmType == Enumeration.AlarmType.IsAliveAlarm.ordinal()) {
                    oG9Log.Log(TAG + " : onReceive : IsAliveAlarm");
                    G9NotificationManager oG9NotificationManager = new G9NotificationManager(context);
                    oG9NotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.DailyNotifications, 0);

                    //IsAlive Request
                    SendAliveRequest(context);

                    //Notification center request
                    long LastNotificationRequestInWin32FileTime = Long.valueOf(oSharedPreferences.getPreferences(G9Constant.LastNotificationCenterRequest, String.valueOf(GSUtilities.sGetCurrentTimeStamp())));
                    long LastNotificationRequestInUnixTime = WindowsTickToUnixSeconds(LastNotificationRequestInWin32FileTime);

                    if ((System.currentTimeMillis() / 1000 - LastNotificationRequestInUnixTime) > m48HoursInUnixTime) {
                        startNotificationCenterService(context);
                    }
                    // Backup didn't run for two days or more
                    long lastBackupDate = oSharedPreferences.getPreferences("LastBackup", System.currentTimeMillis());
                    // Counts whole days since the last backup, rounded down; with no stored value
                    // the default is now, which gives 0. Example: a backup 50 hours ago gives
                    // 180,000,000 / 86,400,000 = 2, which passes the check below.
                    long DaysCount = (System.currentTimeMillis() - lastBackupDate) / (24 * 60 * 60 * 1000);

                    if (DaysCount != 0 && DaysCount >= 2 && BackupSettingUtil.isAutoUploadEnabled(context)) {
                        oG9Log.Log(TAG + " :: Backup didn't run from more than two days");
                        Enumeration.Connection mConnectionType = GSUtilities.IsWiFiConnection(context);
                        // The connection type is only logged; the timeline service and the job
                        // start whatever the network is.
                        boolean isMobileConnected = (mConnectionType == Enumeration.Connection.Mobile) ? true : false;
                        oG9Log.Log(TAG + " :: is Mobile data connected = " + isMobileConnected);
                        BackupServiceUtil.startTimelineService(context);
                        AppsUtil.startJobScheduled(context, 1000, true);
                    }
                    return;
                } else if (alarmType == Enumeration.AlarmType.TimelineScanner.ordinal()) {
                    // Timeline scanner alarms skip re-arming the daily schedule but still reach
                    // the auto-upload step below.
                    isSetDailySchedule = false;
                }
            }

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The wake lock is held only around the startTimelineService call, which keeps the CPU
            // awake while that call runs.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

            // Set daily schedule timer
            if (isSetDailySchedule) {
                ScheduleTimeUtil.setScheduleTimeDaily(context);
                ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(context);
            }

            oG9Log.Log(TAG + " : onReceive : Schedule");

            boolean AutoUpload = BackupSettingUtil.isAutoUploadEnabled(context);
            if (AutoUpload) {
                oG9Log.Log(TAG + " : EnableSchedule: True");
                wl.acquire();
                BackupServiceUtil.startTimelineService(context, false, false);
                wl.release();
            } else {
                // With auto upload off, no backup starts; only the dashboard status is updated.
                oUtility.handleDahsboardStatusfinally(context);
                oG9Log.Log(TAG + " : EnableSchedule: False");
            }
        }
    }

    /**
     * Example: 116444736000000000 ticks / 10,000,000 = 11644473600 seconds, and subtracting the
     * epoch offset gives 0, the Unix epoch. Integer division drops any sub-second ticks.
     */
    public long WindowsTickToUnixSeconds(long windowsTicks) {
        return windowsTicks / WINDOWS_TICK - SEC_TO_UNIX_EPOCH;
    }

    /**
     * Runs the last-use update on a new thread so that onReceive, which runs on the main thread,
     * returns without waiting for it.
     */
    private void SendAliveRequest(final Context context) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                UserManager oUserManager = new UserManager(context);
                oUserManager.UpdateUserDeviceLastUse();
            }
        });
        thread.start();
    }

    public void startNotificationCenterService(Context context) {
        // Records the current timestamp only when no request time is stored yet; an existing value
        // is left untouched before the feed service starts.
        if (!oSharedPreferences.getPreferences(G9Constant.LastNotificationCenterRequest, "").equals(""))
            ;
        else {
            oSharedPreferences.setPreferences(G9Constant.LastNotificationCenterRequest, String.valueOf(GSUtilities.sGetCurrentTimeStamp()));
        }
        Intent service = new Intent(context, NotificationFeedService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            context.startForegroundService(service);
        else
            context.startService(service);
    }

}
