/*
 * Wraps the G9SharedPreferences store in static typed getters and setters, so callers read and
 * write backup settings, progress flags, item counts, storage figures, tokens and messages by
 * method rather than by raw key. Every method fetches G9SharedPreferences.getInstance(context) on
 * each call and touches one key, except getLastBackComplete and isActivated, which each read two.
 * Each getter supplies its own default for a key that was never stored, mostly false, 0 or an
 * empty string. A value written by a setter is seen only by the getter that uses the same key
 * text, so the paired strings must stay identical.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.BackupStatus;

public class SharedPrefUtil
{

    /**
     * The count accessors below use this same text as literals; only BrowserCountKey is referenced
     * by constant. Renaming one of these constants without changing the matching literal would
     * make reads and writes go to different keys.
     */
    public static final String BrowserCountKey     = "BrowserCount";
    public static final String CalendarsCountKey   = "CalendarsCount";
    public static final String CallLogCountKey     = "CallLogCount";
    public static final String ContactsCountKey    = "ContactsCount";
    public static final String MessagesCountKey    = "MessagesCount";
    public static final String ForcedSignout = "ForcedSignout";
    public static final String SHOW_TUTORIAL       = "show_tutorial";
    public static final String FCM_TOKEN           = "fcmToken";
    public static final String AOS_Error_Message = "AOS_Error_Message";
    /**
     * Backup progress flags, each read with a default of false, so an unset flag reads as not
     * running, not scanning and not stopped by the user.
     */
    public static final String BACKUP_RUNNING = "backup_Running";
    public static final String SCANNING_FILES = "scanning_files";
    public static final String USER_STOP = "UserStop";

    /**
     * Falls back to the LastBackup value when LastBackupComplete was never written. For example,
     * with only LastBackup = 5000 stored, the result is 5000, and with neither key stored it is 0.
     * getLastBack is evaluated on every call, even when the fallback is not used.
     */
    public static long getLastBackComplete(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("LastBackupComplete", getLastBack(context));
    }

    public static long getLastBack(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("LastBackup", 0L);
    }

    /**
     * Capacity is stored as a string and parsed on every read. The default "0" gives 0.0, while
     * stored text that is not a number makes Double.parseDouble throw NumberFormatException to the
     * caller.
     */
    public static double getTotalStorage(Context context)
    {
        return  Double.parseDouble(G9SharedPreferences.getInstance(context).getPreferences("Capacity", "0"));
    }

    /**
     * Parses the string stored under UserUsedSpace the same way as getTotalStorage.
     */
    public static double getUsedSpace(Context context)
    {
        return Double.parseDouble(G9SharedPreferences.getInstance(context).getPreferences("UserUsedSpace", "0"));
    }

    /**
     * USER_STOP and BACKUP_RUNNING are independent keys, so clearing one does not reset the other.
     */
    public static boolean isBackupStop(Context context)
    {
        return  G9SharedPreferences.getInstance(context).getPreferences(USER_STOP, false);
    }

    public static void setBackupStop(Context context, boolean flag)
    {
        G9SharedPreferences.getInstance(context).setPreferences(USER_STOP, flag);
    }

    public static void setBackupRunning(Context context, boolean value){
        G9SharedPreferences.getInstance(context).setPreferences(BACKUP_RUNNING, value);
    }

    public static boolean isBackupRunning(Context context){
        return G9SharedPreferences.getInstance(context).getPreferences(BACKUP_RUNNING, false);
    }

    public static void setScanningFiles(Context context, boolean value){
        G9SharedPreferences.getInstance(context).setPreferences(SCANNING_FILES, value);
    }

    public static boolean isScanningFiles(Context context){
        return G9SharedPreferences.getInstance(context).getPreferences(SCANNING_FILES, false);
    }

    //SET AND GET FLAG IF BACKUP IS STOPPED DUE TO OUT OF QUOTA.
    public static void setQuotaExceeded(Context context, boolean QuotaExceeded)
    {
        G9SharedPreferences.getInstance(context).setPreferences("QuotaExceeded", QuotaExceeded);
    }

    public static boolean isQuotaExceeded(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("QuotaExceeded", false);
    }

    //SET AND GET FLAG IF TIMELINE SCANNER SERVICE SHOULD START OR NOT.
    public static void setStartTimelineScanner(Context context, boolean startTimelineScanner)
    {
        G9SharedPreferences.getInstance(context).setPreferences("start_timeline_scanner", startTimelineScanner);
    }

    public static boolean isStartTimelineScanner(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("start_timeline_scanner", false);
    }

    public static void setBackupStatus(Context context, int backupStatus)
    {
        // Stored as a plain int. getBackupStatus compares nothing and returns whatever number was
        // saved.
        G9SharedPreferences.getInstance(context).setPreferences("BACKUP_STATUS", backupStatus);
    }

    public static int getBackupStatus(Context context){
        // With nothing stored, the result is the ordinal of BackupStatus.FULLY_PROTECTED. Tying
        // stored numbers to ordinals means that reordering the BackupStatus constants changes what
        // previously saved values mean.
        return G9SharedPreferences.getInstance(context).getPreferences("BACKUP_STATUS", BackupStatus.FULLY_PROTECTED.ordinal());
    }

    /**
     * Each media category has its own boolean key, and all of them default to false. The video
     * keys use the word Movie (backup_Movie, backup_AllMovie, backup_CameraMovie) and contacts use
     * backup_AddressBook, so the stored key text differs from the method names.
     */
    public static void setBackupPhoto(Context context, boolean isBackupPhoto)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Photo", isBackupPhoto);
    }

    public static boolean isBackupPhoto(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Photo", false);
    }

    public static void setBackupMusic(Context context, boolean isBackupMusic)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Music", isBackupMusic);
    }

    public static boolean isBackupMusic(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Music", false);
    }

    public static void setBackupVideo(Context context, boolean isBackupVideo)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Movie", isBackupVideo);
    }

    public static boolean isBackupVideo(Context context)
    {
        return  G9SharedPreferences.getInstance(context).getPreferences("backup_Movie", false);
    }

    public static void setBackupDocuments(Context context, boolean isBackupDocuments)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Documents", isBackupDocuments);
    }

    public static boolean isBackupDocuments(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Documents", false);
    }

    public static void setBackupAllPhoto(Context context, boolean isBackupAllPhoto)
    {
        // backup_AllPhoto and backup_CameraPhoto are separate from backup_Photo, and nothing in
        // this class keeps the three flags consistent with each other.
        G9SharedPreferences.getInstance(context).setPreferences("backup_AllPhoto", isBackupAllPhoto);
    }

    public static boolean isBackupAllPhoto(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_AllPhoto", false);
    }

    public static void setBackupPhotoCamera(Context context, boolean isBackupPhotoCamera)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_CameraPhoto", isBackupPhotoCamera);
    }

    public static boolean isBackupPhotoCamera(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_CameraPhoto", false);
    }

    public static void setBackupAllVideo(Context context, boolean isBackupAllVideo)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_AllMovie", isBackupAllVideo);
    }

    public static boolean isBackupAllVideo(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_AllMovie", false);
    }

    public static void setBackupVideoCamera(Context context, boolean isBackupVideoCamera)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_CameraMovie", isBackupVideoCamera);
    }

    public static boolean isBackupVideoCamera(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_CameraMovie", false);
    }

    public static void setBackupContacts(Context context, boolean isBackupContacts)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_AddressBook", isBackupContacts);
    }

    public static boolean isBackupContacts(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_AddressBook", false);
    }

    public static void setBackupSms(Context context, boolean isBackupSms)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_SMS", isBackupSms);
    }

    public static boolean isBackupSms(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_SMS", false);
    }

    public static void setBackupCalls(Context context, boolean isBackupCalls)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_CallLog", isBackupCalls);
    }

    public static boolean isBackupCalls(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_CallLog", false);
    }

    public static void setBackupCalendars(Context context, boolean isBackupCalendars)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Calendars", isBackupCalendars);
    }

    public static boolean isBackupCalendars(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Calendars", false);
    }

    public static void setBackupSettings(Context context, boolean isBackupSettings)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Settings", isBackupSettings);
    }

    public static boolean isBackupSettings(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_Settings", false);
    }

    public static void setBackupBookmark(Context context, boolean isBackupBookmark)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_Bookmark", isBackupBookmark);
    }

    public static boolean isBackupBookmark(Context context)
    {
        // On the AOS flavor this returns false without reading the stored flag, so
        // setBackupBookmark still writes the value but it never shows here. On other flavors it
        // returns the stored flag, default false.
        return !GSUtilities.isAOSFlavor() && G9SharedPreferences.getInstance(context).getPreferences("backup_Bookmark", false);
    }

    public static boolean isReadContactPermissionGranted(Context context){
        // Reads the key isReadContactsPermissionGranted, with Contacts in the plural unlike the
        // method name. An unset key reads as not granted, and the stored flag is never checked
        // against the system permission.
        return G9SharedPreferences.getInstance(context).getPreferences("isReadContactsPermissionGranted", false);
    }

    public static boolean isReadSMSPermissionGranted(Context context){
        return G9SharedPreferences.getInstance(context).getPreferences("isReadSMSPermissionGranted", false);
    }

    public static boolean isReadCallLogPermissionGranted(Context context){
        return G9SharedPreferences.getInstance(context).getPreferences("isReadCallLogPermissionGranted", false);
    }

    public static void setBackupSmartApps(Context context, boolean isBackupSmartApps)
    {
        G9SharedPreferences.getInstance(context).setPreferences("backup_SmartApps", isBackupSmartApps);
    }

    public static boolean isBackupSmartApps(Context context)
    {
        return G9SharedPreferences.getInstance(context).getPreferences("backup_SmartApps", false);
    }

    public static void setLastValidLocation(Context mContext, String LastValidLocation)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences("LastValidLocation", LastValidLocation);
    }

    public static String getLastValidLocation(Context mContext)
    {
        // Returns an empty string when nothing was stored, which cannot be told apart from a saved
        // empty location.
        return G9SharedPreferences.getInstance(mContext).getPreferences("LastValidLocation", "");
    }

    public static void setContactsCount(Context mContext, int numContats)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences("ContactsCount", numContats);
    }

    public static int getContactsCount(Context mContext)
    {
        // Returns 0 when no count was saved, so an unsaved count and a count of zero items look
        // the same.
        return G9SharedPreferences.getInstance(mContext).getPreferences("ContactsCount", 0);
    }

    public static void setMessagesCount(Context mContext, int MessagesCount)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences("MessagesCount", MessagesCount);
    }

    public static int getMessagesCount(Context mContext)
    {
        return G9SharedPreferences.getInstance(mContext).getPreferences("MessagesCount", 0);
    }

    public static void setCallLogsCount(Context mContext, int nCount)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences("CallLogCount", nCount);
    }

    public static int getCallLogsCount(Context mContext)
    {
        return G9SharedPreferences.getInstance(mContext).getPreferences("CallLogCount", 0);
    }

    public static void setBrowserCount(Context mContext, int browserCount)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences(SharedPrefUtil.BrowserCountKey, browserCount);
    }

    public static int getBrowserCount(Context mContext)
    {
        // Unlike the other counts, the default here is 1000 rather than 0, so an unset browser
        // count reads as 1000.
        return G9SharedPreferences.getInstance(mContext).getPreferences(SharedPrefUtil.BrowserCountKey, 1000);
    }

    public static void setCalendarsCount(Context mContext, int nCount)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences("CalendarsCount", nCount);
    }

    public static int getCalendarsCount(Context mContext)
    {
        return G9SharedPreferences.getInstance(mContext).getPreferences("CalendarsCount", 0);
    }

    //Apps backup counts as activated if the store flags include it or the activation flag is set.
    public static boolean isActivated(Context mContext)
    {
        // A long zero default: with no stored flags the mask test below fails, and only the
        // activation preference can make the result true.
        long preference_flags = G9SharedPreferences.getInstance(mContext).getPreferences("STORE_FLAGS", 0l);
        // Requires every bit of the mask to be present, not just one. With a mask of 0b0110, flags
        // 0b0111 give 0b0110 and pass, while flags 0b0100 give 0b0100 and fail.
        boolean isPurchasedAppsBackup = (G9Constant.STORE_APPS_BAKUP & preference_flags) == G9Constant.STORE_APPS_BAKUP;

        // Either source alone is enough. Because || short-circuits, the activation preference is
        // read only when the store-flag test fails.
        if (isPurchasedAppsBackup
                || G9SharedPreferences.getInstance(mContext).getPreferences("isAppsBackupAcivated", false))
            return true;
        else
            return false;
    }

    public static boolean isSameDevice(Context mContext)
    {
        return G9SharedPreferences.getInstance(mContext).getPreferences("is_same_device", false);
    }

    public static void setForceSignOut(Context mContext, boolean isForceSignOut)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences(ForcedSignout, isForceSignOut);
    }

    public static boolean isForceSignOut(Context mContext)
    {
        return G9SharedPreferences.getInstance(mContext).getPreferences(ForcedSignout, false);
    }

    public static void setShowTutorial(Context mContext, boolean isShow)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences(SHOW_TUTORIAL, isShow);
    }

    public static boolean isShowTutorial(Context mContext)
    {
        // Defaults to false, so the tutorial is reported as not to be shown until
        // setShowTutorial(true) has been called.
        return G9SharedPreferences.getInstance(mContext).getPreferences(SHOW_TUTORIAL, false);
    }

    public static void setFCMToken(Context mContext, String token)
    {
        G9SharedPreferences.getInstance(mContext).setPreferences(FCM_TOKEN, token);
    }

    public static String getFCMToken(Context mContext)
    {
        // An empty string means no token has been saved.
        return G9SharedPreferences.getInstance(mContext).getPreferences(FCM_TOKEN, "");
    }

    //Keep AOS Error Message in Preferences so that we can use this error message to display when needed
    public static void setAOSLicenseError(Context context, String errorMessage)
    {
        G9SharedPreferences.getInstance(context).setPreferences(AOS_Error_Message, errorMessage);
    }

    public static String getAOSLicenseError(Context context){
        // Returns an empty string when no message is stored, which cannot be told apart from a
        // saved empty message.
        return G9SharedPreferences.getInstance(context).getPreferences(AOS_Error_Message, "");
    }
}
