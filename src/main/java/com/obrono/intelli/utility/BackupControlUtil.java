/*
 * Decides whether the backup service may run, then starts or stops it. startBackupService passes
 * through the ordered gates in shouldStartBackup: login, search-only account, device activation,
 * no backup or restore already running, and connectivity. For auto uploads,
 * areAutoUploadConditionsMet adds the manual-start override, the auto-upload setting, the
 * Wi-Fi-only rule and the power rules, which may include a time window. Settings and the
 * manual-start flag are stored through SharedPrefUtil. setBackupStartupMode marks a run as manual
 * and cleanUpAfterBackupFinish clears that flag. Stopping sends a local broadcast with
 * BackupService's stop action, and reportStatus sends progress on a new thread.
 */
package com.obrono.intelli.utility;

import com.obrono.Utility.G9Log;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.PendingRequestsManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.zoolz_inteli_apis.StatusReport_API;

public class BackupControlUtil {
    /**
     * caller is used only for logging. The method returns true only when the start intent was
     * actually sent.
     */
    public static boolean startBackupService(Context context, boolean isAutoUpload, Class caller) {
        boolean isBackupStarted;
        G9Log.getInstance(context, BackupControlUtil.class).Log("startBackupService called from = " + caller);
        if (shouldStartBackup(context, isAutoUpload)) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("startBackupService backup: Starting Backup Service ...");
            // Pending requests are handled before the start intent here. On the resume path they
            // are also handled when no resume happens.
            new PendingRequestsManager(context).handlePendingRequests();
            Intent startBackupService = new Intent(context, BackupService.class);
            // From Android O onward, startForegroundService is required to start a service from
            // the background, and the service must then call startForeground within a few seconds
            // or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(startBackupService);
            } else
                context.startService(startBackupService);
            isBackupStarted = true;
        } else {
            G9Log.getInstance(context, BackupControlUtil.class).Log("startBackupService backup service will exit without starting the service, shouldProceedWithBackup returned FALSE");
            // This runs for every refusal reason, including the case where a backup is already
            // running.
            UIBroadcastReceiver.getInstance(context).forceAuthUserCalled(context);
            isBackupStarted = false;
        }
        return isBackupStarted;
    }

    public static void stopBackupService(Context context, Class caller) {
        // If the service is not running, nothing is sent and the call is only logged. caller must
        // be non-null here because getName() is called on it.
        if (BackupService.isServiceRunning()) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("stopBackupService was called by " + caller.getName() + " ...");
            final Intent actIntent = new Intent(BackupService.STOP_BACKUP_SERVICE_BROADCAST);
            LocalBroadcastManager.getInstance(context).sendBroadcast(actIntent);
        } else {
            G9Log.getInstance(context, BackupControlUtil.class).Log("stopBackupService was called by " + caller.getName() + ", but service is not running");
        }
    }

    /**
     * The checks run in order and the first one that fails returns false. A manual start
     * (isAutoUpload false) skips the Wi-Fi, power and schedule rules entirely.
     */
    private static boolean shouldStartBackup(Context context, boolean isAutoUpload) {
        boolean shouldStartService = true;
        UserInfoUtil userInfoUtil = new UserInfoUtil(context);
        if (!AppUtil.isLoggedInUser(context)) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: No reason to start a backup, the user is not yet logged in ... ");
            return false;
        }

        if (userInfoUtil.getIsSearchOnly()) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Error Starting Backup: User is Search Only");
            return false;
        }

        boolean isDeviceActivated = SharedPrefUtil.isCurrentDeviceBackupActivated(context);
        if (!isDeviceActivated) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Error Starting Backup: Device is not Activated");
            return false;
        }

        if (BackupService.isServiceRunning()) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Backup service is already running, no need to start new service");
            return false;
        }

        if (RestoreService.isServiceRunning()) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Restore service is running, we can't start backup until it is finished");
            return false;
        }

        // Any connection type passes this check. The Wi-Fi-only setting is applied later, and only
        // for auto uploads.
        if (!AppUtil.isInternetConnectionsAvailble(context)) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Error Starting Backup: There is no internet connection");
            return false;
        }

        if (isAutoUpload) {
            shouldStartService = areAutoUploadConditionsMet(context);
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup returned a result of : " + shouldStartService);
        }
        return shouldStartService;
    }

    public static boolean areAutoUploadConditionsMet(Context context) {
        boolean shouldStartService = true;
        boolean isInternetAvailable = false;
        boolean isValidPowerConnectionFound = false;

        // The manual-start flag overrides every auto-upload setting below, so a user-started run
        // is never blocked by Wi-Fi or power rules.
        if (wasBackupRanManually(context)) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Backup was ran manually by the user, its UNSTOPPABLE! OMG!!!");
            return true;
        }

        boolean isAutoUploadEnabled = isAutoUploadEnabled(context);
        if (!isAutoUploadEnabled)
            return false;

        Enumeration.Connection connectionType = AppUtil.getInternetConnectionType(context);

        G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Connection Check: Internet is Available");
        isInternetAvailable = false;

        // With Wi-Fi only enabled, any connection type other than WiFi, such as mobile data,
        // leaves isInternetAvailable false and blocks the upload. With it disabled, every
        // connection type passes.
        boolean isUploadOnWifiOnly = uploadOnWifiOnly(context);
        if (isUploadOnWifiOnly) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup:  Connection Check: Upload On WiFi Only is enabled");
            if (connectionType == Enumeration.Connection.WiFi) {
                G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Connection Check: WiFi Available");

                isInternetAvailable = true;
            }
        } else
//          We can backup on WiFi and mobile Data connection
        {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup:  Connection Check: Upload On WiFi Only is disabled");
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup:  Connection Check: Connection availeble, resuming ...");
            isInternetAvailable = true;
        }

        G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Auto upload status = " + getAutoUploadStatus(context));
        // In On_Charging mode the device must be plugged in and battery level is ignored. If the
        // upload interval is also enabled, the current time must also fall inside the schedule
        // window.
        if (getAutoUploadStatus(context) == Enumeration.AutoUploadStatus.On_Charging) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Is device Plugged in = " + AppUtil.isDevicePluggedIn(context));
            if (AppUtil.isDevicePluggedIn(context)) {
                // Check if Upload interval is also enabled
                boolean isIntervalEnabled = SharedPrefUtil.isUploadIntervalEnabled(context);
                if (!isIntervalEnabled) {
                    isValidPowerConnectionFound = true;

                    G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Device is Plugged In");
                } else {
                    // We have to check if the current time is within the upload interval limits.
                    boolean isSheduleTimeReached = isCurrentTimeWithinUploadIntervalTime(context);

                    if (isSheduleTimeReached) {
                        G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup: Device is Plugged In, and time within schedule Time");

                        isValidPowerConnectionFound = true;
                    }
                }
            }
        } else {
            // In every other mode, the battery level must be strictly above the minimum or the
            // device must be plugged in. With a minimum of 20, an unplugged device at 20 fails and
            // one at 21 passes.
            if ((AppUtil.getBatteryLevel(context) > getMinimumBatteryLevel(context) ||
                    AppUtil.isDevicePluggedIn(context))) {
                isValidPowerConnectionFound = true;
            }
        }

        // Both the connection rule and the power rule must hold.
        if (!isInternetAvailable || !isValidPowerConnectionFound)
            shouldStartService = false;

        G9Log.getInstance(context, BackupControlUtil.class).Log("shouldProceedWithBackup returned a result of : " + shouldStartService);
        return shouldStartService;
    }

    public static boolean isCurrentTimeWithinUploadIntervalTime(Context context) {
        boolean isTimeReached = false;
        ScheduleTime currentTime = new ScheduleTime();
        ScheduleTime fromTime = ScheduleTimeUtil.getScheduleTime(context);
        ScheduleTime toTime = ScheduleTimeUtil.getScheduleTimeTo(context);

        // The tests compare against exactly 1 and -1, so they rely on ScheduleTime.compareTo
        // returning those values. The window is half-open, from inclusive and to exclusive.
        int compareResult = fromTime.compareTo(toTime);
        if (compareResult == 1)
        // If ToTime is smaller than FromTime, then after Midnight is assumed.
        {
            // When the window crosses midnight, either test passes. With from 22:00 and to 06:00,
            // 23:30 and 05:59 pass, while 06:00 and 12:00 fail.
            if (currentTime.compareTo(fromTime) >= 0 || currentTime.compareTo(toTime) == -1)
                isTimeReached = true;
        } else {
            // When from equals to, this branch runs and no time can satisfy both tests, so the
            // window is empty.
            if (currentTime.compareTo(fromTime) >= 0 && currentTime.compareTo(toTime) == -1)
                isTimeReached = true;
        }

        return isTimeReached;
    }

    public static boolean isAutoUploadEnabled(Context context) {
        return SharedPrefUtil.isAutoUploadEnabled(context);
    }

    public static Enumeration.AutoUploadStatus getAutoUploadStatus(Context context) {
        return SharedPrefUtil.getAutoUploadStatus(context);
    }

    /**
     * Resumes as an auto upload, with the context's class as the caller. False is returned when no
     * resume is flagged, when the start is refused, or when an exception is caught and logged.
     */
    public static boolean resumeBackupServiceIfPause(Context context) {

        try {
            boolean shouldBackupProceed = shouldResumeBackup(context);

            if (shouldBackupProceed) {
                return startBackupService(context, true, context.getClass());
            } else
                new PendingRequestsManager(context).handlePendingRequests();
        } catch (Exception e) {
            G9Log.getInstance(context, BackupControlUtil.class).Log("Error Resuming Backup: ", e.getMessage() + "");
        }
        return false;
    }

    public static boolean isBackupRunning(Context context) {
        return SharedPrefUtil.isBackupRunning(context);
    }

    public static boolean shouldResumeBackup(Context context) {
        return SharedPrefUtil.shouldResumeBackup(context);
    }

    public static boolean uploadOnWifiOnly(Context context) {
        return SharedPrefUtil.isUploadOnWifiOnly(context);
    }

    public static boolean isUploadIntervalEnabled(Context context) {
        // The interval setting counts only in On_Charging mode. In any other mode this returns
        // false, whatever value is stored.
        if (getAutoUploadStatus(context) == Enumeration.AutoUploadStatus.On_Charging)
            return SharedPrefUtil.isUploadIntervalEnabled(context);
        else
            return false;
    }

    public static boolean wasBackupRanManually(Context context) {
        return SharedPrefUtil.getBackupStartupMode(context);
    }

    public static void setBackupStartupMode(Context context, boolean isManual) {
        SharedPrefUtil.setBackupStartupStatus(context, isManual);
        return;
    }

    public static void cleanUpAfterBackupFinish(Context context) {
        // Clearing the manual flag makes later starts obey the auto-upload rules again.
        BackupControlUtil.setBackupStartupMode(context, false);
        return;
    }

    public static int getMinimumBatteryLevel(Context context) {
        return SharedPrefUtil.getMinimumBatteryLevel(context);
    }

    /**
     * Sends a status report to the server on a background thread.
     */
    public static void reportStatus(final Context context, final Enumeration.ReportStatusType remoteCallType,
                                    final int filesUploaded, final long totalSizeUploaded, final int filesLeftToUpload) {
        // Each call creates a new thread, so the caller is never blocked. No result or error is
        // passed back to the caller.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                StatusReport_API statusApi = new StatusReport_API(context);
                statusApi.setHeaderParameters(remoteCallType, filesUploaded, totalSizeUploaded, filesLeftToUpload);
                statusApi.useSyncHTTPClient();
                statusApi.sendRequest();
            }
        });
        thread.start();
    }
}
