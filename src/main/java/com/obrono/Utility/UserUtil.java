/*
 * Reads the signed-in user's credentials from shared preferences, caching some of them in static
 * fields, and packages them with a device id into a UserInfo whose password is hashed together
 * with the GUID and a timestamp. It also finds the device's first Google account email. Logout
 * takes one of two paths depending on the context: from a non-Activity it clears the login
 * preferences, cancels alarms and broadcasts a forced-logout action; from an Activity it wipes
 * services, preferences, databases and app directories, then returns to the home screen. Both
 * paths reset the cached password, GUID and account email so the next read goes back to storage.
 */
package com.obrono.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obrono.Managers.G9NotificationManager;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.HomeActivity;
import com.lantemex.UserInfo;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class UserUtil {

    // Variables
    private static String sEmail;
    private static String sPassword;
    private static String sGUID;
    private static String sAccountEmail;

    // Getters
    public static String getEmail(Context context) {
        // Not cached: preferences are read on every call, so a changed user name shows up at once,
        // and the result is "" when nothing is stored.
        sEmail = G9SharedPreferences.getInstance(context).getPreferences("userName", "");
        return sEmail;
    }

    public static String getPassword(Context context) {
        // Cached after the first non-empty read. A stored empty value fails this check, so it is
        // read from preferences again on each call.
        if (GSUtilities.isNullOrEmpty(sPassword)) {
            sPassword = G9SharedPreferences.getInstance(context).getPreferences("password", "");
        }
        return sPassword;
    }

    public static String getGuid(Context context) {
        if (GSUtilities.isNullOrEmpty(sGUID)) {
            sGUID = G9SharedPreferences.getInstance(context).getPreferences("guid", "");
        }
        return sGUID;
    }
    public static UserInfo getUserInfoCurrentDevice(Context context) {
       // Builds the same credentials as getUserInfo(Context), but with the current device's id
       // instead of the main device id.
       return getUserInfo(context,DeviceInfoUtil.getCurrentDeviceId(context));
    }

    public static UserInfo getUserInfo(Context context, String deviceID) {
        // A single timestamp is used both as input to the hash and as a field of UserInfo, so the
        // two always agree.
        String curentTime = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
        String guid = getGuid(context) == null ? "" : getGuid(context);
        String hashedPass;
        try {
            // The hashed value changes with the GUID, the stored password and the timestamp, so a
            // new one is produced on each call.
            hashedPass = GSUtilities.sGetUserPassword(guid, UserUtil.getPassword(context), curentTime);
        } catch (Exception e) {
            // HmacSHA256 and UTF-8 are always there
            throw new IllegalStateException(e);
        }
        UserInfo oUser = new UserInfo(guid, hashedPass, deviceID, curentTime);
        return oUser;
    }
    public static UserInfo getUserInfo(Context context) {
        return getUserInfo(context,DeviceInfoUtil.getMainDeviceId(context));
    }

    public static String getAccountEmail(Context context) {

        // Only a found email is cached. When no account matches, the value stays null and the
        // lookup runs again on the next call.
        if (null == sAccountEmail) {
            try {
                Account[] accounts = AccountManager.get(context).getAccounts();
                    for (Account account : accounts) {
                        // The first account of type com.google whose name is a valid email wins;
                        // the loop stops there.
                        if (account.type.equalsIgnoreCase("com.google")
                                && GSUtilities.bIsValidEmail(account.name)) {
                            sAccountEmail = account.name;
                            break;
                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sAccountEmail;
    }

    // Logout

    public static void logout(final Context context) {

        // Only an Activity can run the full wipe and the UI navigation below.
        final boolean isOpenFromActivity = context instanceof Activity;
        if (!isOpenFromActivity) {
            // With no Activity, only the login keys are removed and other components are told
            // through the broadcast.
            sendLogoutBroadcast(context);
        } else {
            // Runs before the Home screen is started, so the new screen finds preferences and data
            // already cleared.
            cleanUpEverything(context);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HomeActivity.start(context, false);
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).finishDashBoard();
                    }
                }
            });
        }
    }

    private static void sendLogoutBroadcast(Context context) {
        // preference
        G9SharedPreferences oPreferences = G9SharedPreferences.getInstance(context);
        // Only these three keys are removed here, unlike cleanUpEverything, which clears all
        // preferences.
        oPreferences.removePref("guid");
        oPreferences.removePref("userName");
        oPreferences.removePref("phone_number");
        sPassword = sGUID = sAccountEmail = null;
        // Set before commit so that the flag and the removed keys are written together.
        SharedPrefUtil.setForceSignOut(context, true);
        oPreferences.commit(true);
        // Cancel all alarms.
        ScheduleTimeUtil.cancelAllAlarms(context);

        // Broadcast the forced logout
        Intent i = new Intent("com.obrono.gcloudbackup.force_logout_broadcast_action");
        // Receivers must listen for exactly this action string.
        context.sendBroadcast(i);
    }
    public static void cleanUpEverything(Context context) {
        // Stop Timeline service
        BackupServiceUtil.stopTimelineService(context);
        // Built on the application context so the observer it closes does not depend on the
        // calling Activity.
        InstantBackupManager oInstantBackupManager = new InstantBackupManager(context.getApplicationContext());
        oInstantBackupManager.closePhotoesObserver();
        // Cancel all alarms.
        ScheduleTimeUtil.cancelAllAlarms(context);
        // Should skip passcode check after logout.
        G9NotificationManager.skipPasscodeCheck = false;
        // Clear shared preferences
        G9SharedPreferences.getInstance(context).clearAllSharedPreference();
        sPassword = sGUID = sAccountEmail = null;
        // Close all database connections
        DataBaseHandler.forceCloseDBConnections();
        // Deleting filesDir(), cacheDir() and other files.

        String rootPath = context.getApplicationInfo().dataDir;
        // The image loader's individual cache directory is obtained only to delete its parent
        // folder.
        File[] files = new File[]{context.getFilesDir(), context.getCacheDir(), new File(rootPath + "/databases"),
                new File(rootPath + "/shared_prefs"),
                StorageUtils.getIndividualCacheDirectory(context, "").getParentFile(),
                new File(StorageUtil.getGCloudFolder())};

        // Each directory is deleted in its own try, so one failure does not stop the rest from
        // being removed.
        for (File file : files) {
            try {
                org.apache.commons.io.FileUtils.deleteDirectory(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the files are gone.
        DeviceInfoUtil.resetALL();
    }
}
