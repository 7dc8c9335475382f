package com.obrono.Utility;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.obrono.GService.BackupSchedulerService;
import com.obrono.Managers.UserManager;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around the installed apps, the scheduled backup job and the push token.
 */
public class AppsUtil {

    static final int BACKUP_JOB_ID = 9001;
    private static final String FCM_TOKEN_SENT = "FCMTokenSentToServer";

    public static String sDecodeBase64(String value) {
        return GSUtilities.sDecodeBase64(value);
    }

    /**
     * The user's installed apps (not system apps) as {package name, label, source dir}.
     */
    public static ArrayList<String[]> getAppsInstalled(Context context) {
        PackageManager manager = context.getPackageManager();
        ArrayList<String[]> apps = new ArrayList<String[]>();
        List<ApplicationInfo> installed = manager.getInstalledApplications(0);
        for (ApplicationInfo info : installed) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            apps.add(new String[]{info.packageName, String.valueOf(manager.getApplicationLabel(info)), info.sourceDir});
        }
        return apps;
    }

    public static ArrayList<String> getPackagesAppsInstalled(Context context) {
        ArrayList<String> packages = new ArrayList<String>();
        for (String[] app : getAppsInstalled(context)) {
            packages.add(app[0]);
        }
        return packages;
    }

    public static void startJobScheduled(Context context, long delayMillis) {
        startJobScheduled(context, delayMillis, false);
    }

    /**
     * Schedules the backup job to run after the delay, on a network the backup settings allow and
     * (when the user chose it) only while charging. A job already waiting is kept unless replace
     * is set.
     */
    public static void startJobScheduled(Context context, long delayMillis, boolean replace) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            return;
        }
        if (!replace && scheduler.getPendingJob(BACKUP_JOB_ID) != null) {
            return;
        }
        JobInfo job = new JobInfo.Builder(BACKUP_JOB_ID, new ComponentName(context, BackupSchedulerService.class))
                .setMinimumLatency(delayMillis)
                .setRequiredNetworkType(BackupSettingUtil.isUploadWhenOnlyWifiAvailable(context)
                        ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(BackupSettingUtil.isUploadWhenChargingEnabled(context))
                .build();
        scheduler.schedule(job);
    }

    /**
     * Sends the phone's push token to the server, once per token.
     */
    public static void registerFCMTokenOnG9ServerIfNeeded(final Context context) {
        final G9SharedPreferences preferences = G9SharedPreferences.getInstance(context);
        try {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
                if (token == null || token.equals(preferences.getPreferences(FCM_TOKEN_SENT, ""))) {
                    return;
                }
                new Thread(() -> {
                    new UserManager(context).UpdateUserGoogleDeviceID(token);
                    preferences.setPreferences(FCM_TOKEN_SENT, token);
                }).start();
            });
        } catch (RuntimeException e) {
            new G9Log().prepareLogSession(AppsUtil.class).Log("registerFCMToken :: Firebase is not available: " + e);
        }
    }
}
