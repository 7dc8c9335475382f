/*
 * Keeps app settings, flags, counters, timestamps and small lists as key-value pairs, with one
 * static getter and setter per value and no values held in the class itself. Every accessor except
 * clearAllPreferences fetches MySharedPreferences.getInstance(context) on each call, then reads or
 * writes under one of the string keys declared here, giving a default for when nothing is stored
 * yet. Enum values are saved as their ordinal and rebuilt through values()[ordinal], so the order
 * of constants in those enums is part of the stored format. A few methods build keys at run time
 * by appending a number, a position or a service name. getDeviceGUID computes an identifier on
 * first use and caches it.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.DashboardFragment;
import com.myapp.base.utils.MySharedPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Every member is static and no field caches a stored value, so each getter goes back to
 * MySharedPreferences and reflects the most recent write made through this class anywhere in the
 * process.
 */
public class SharedPrefUtil {

	/**
	 * The string literals are the persisted key names. Changing a literal makes existing installs
	 * read the default instead of their saved value. The Java constant name can be renamed freely,
	 * because only the literal reaches storage.
	 */
	private static final String CONNECTED_SERVICES_LIST = "CONNECTED_SERVICES_LIST";
	private static final String IS_IN_BACKGROUND = "isInBackground";
	private static final String SeedersCard = "SeedersCard";
	private static final String PolarbackupCard = "PolarbackupCard";
	private static final String DYNAMIC_OFFER_LAST_SHOWN = "DYNAMIC_OFFER_LAST_SHOWN";

	private static final String LAST_RESTORE_GUID = "LAST_RESTORE_GUID";
	private static final String WAS_RESTORE_TARGET_DOWNLOAD = "WAS_RESTORE_TARGET_DOWNLOAD";
	/**
	 * Public keys can be referenced by name from other classes. The private ones are reachable
	 * only through the accessors below, which pair each key with its default.
	 */
	public static final String SERVER_URL = "server_url";
	public static final String DB_DOWNLOADED_FLAG = "DB_DOWNLOADED_FLAG";
	private static final String MINIMUM_BATTERY_LEVEL = "MINIMUM_BATTERY_LEVEL";
	public static final String RESTORE_RESULT = "RESTORE_RESULT";
	public static final String ForceLogout_STATUS_KEY = "ForceLogout_STATUS_KEY";
	private static final String DISCOVER_INTRO_VIEW = "DISCOVER_INTRO_VIEW";
	private static final String NEW_DISCOVER_INTRO_VIEW = "NEW_DISCOVER_INTRO_VIEW";
	public static final String LIST_PERMISSIONS_CHECKED = "LIST_PERMISSIONS_CHECKED";
	public static final String PERMISSIONS_REASON_DIALOG_COUNTER = "PERMISSIONS_REASON_DIALOG_COUNTER";
	public static final String LAST_CONTACT_EXPORT_TIME = "LAST_CONTACT_EXPORT_TIME";
	public static final String LAST_SMS_EXPORT_TIME = "LAST_SMS_EXPORT_TIME";
	public static final String LAST_CALLOGS_EXPORT_TIME = "LAST_CALLOGS_EXPORT_TIME";
	public static final String LAST_CALENDAR_EXPORT_TIME = "LAST_CALENDAR_EXPORT_TIME";
	private static final String BACKUP_JOB_STATUES = "BACKUP_JOB_STATUES";
	private static final String BACKUP_RUNNING = "backup_Running";
	private static final String EASTER_EGG_CLAIMED = "EASTER_EGG_CLAIMED";
	private static final String USER_STOP = "UserStop";
	private static final String RESTORE_STATS = "RESTORE_STATS";
	private static final String InitialWizardCompleted = "InitialWizardCompleted";
	private static final String SHOW_TUTORIAL = "show_tutorial";
	private static final String AppSupportEmail = "AppSupportEmail";
	private static final String AppCompanyName = "AppCompanyName";
	private static final String UserRegistrationStatus_2 = "UserRegistrationStatus";
	private static final String IsCurrentDeviceBackupActivated = "IsCurrentDeviceBackupActivated";
	private static final String Last_Selection_Scan_Time = "LastSelectionsScanTime";
	private static final String DEVICE_IS_CHRAGING = "isCharging";
	private static final String BACKUP_TIME_STAMP = "BACKUP_TIME_STAMP";
	private static final String SHOULD_RESUME_RESTORE = "SHOULD_RESUME_RESTORE";
	private static final String APP_VERSION = "APP_VERSION";
	private static final String Universal_App_Name = "Universal_App_Name";
	private static final String FireBaseToken = "fcm_token";
	private static final String HUAWEI_DONT_SHOW_AGAIN = "HUAWEI_DONT_SHOW_AGAIN";
	private static final String HUAWEI_MSG_SHOWED = "HUAWEI_MSG_SHOWED";

	private static final String LASTTIME_APPOPENEDTIME = "LastTimeAppOpenedTime";
	private static final String ShowTipsDialogBool = "ShowTipsDialogBool";
	private static final String DASHBOARD_SELECTED_FRAGMENT = "dashboardSelectedFragment";
	private static final String enableDebugLogs = "enableDebugLogs";
	private static final String ForcedSignout = "ForcedSignout";
	private static final String LastCloseTime = "LastCloseTime";
	private static final String MessagesCountKey = "MessagesCount";
	private static final String ContactsCountKey = "ContactsCount";
	private static final String CalendarsCountKey = "CalendarsCount";
	private static final String CallLogCountKey = "CallLogCount";
	private static final String BrowserCountKey = "BrowserCount";

	private static final String SCANNING_FILES = "scanning_files";

	private static final String FORCE_LOGOUT_KEY = "force_logout";
	private static final String FORCE_LOGOUT_MSG_KEY = "force_logout_msg";
	private static final String FACES_INTRO_VIEW ="FACES_INTRO_VIEW";
	private static final String TAGS_INTRO_VIEW ="TAGS_INTRO_VIEW";
	private static final String BROWSE_INTRO_VIEW = "BROWSE_INTRO_VIEW";
	private static final String DRAWER_INTRO_VIEW = "DRAWER_INTRO_VIEW";

	private static final String CHECK_PERMISSIONS_ONDASHBOARD = "CHECK_PERMISSIONS_ONDASHBOARD";

	private static final String LAST_TIME_DAILY_GIFT_REQUEST = "LAST_TIME_DAILY_GIFT_REQUEST";
	private static final String SHOULD_REFRESH_DASHBOARD = "SHOULD_REFRESH_DASHBOARD";
	private static final String PROCESSING_FILES_COUNT = "PROCESSING_FILES_COUNT";
	private static final String IS_FIRST_REFRESH = "IS_FIRST_REFRESH";
	private static final String IS_AI_TAB_HIGHLIGHTED = "IS_AI_TAB_HIGHLIGHTED";
	private static final String CalenderFilterSelected = "CalenderFilterSelected";
	private static final String SHOULD_SHOW_AI_POPUP = "SHOULD_SHOW_AI_POPUP";
	private static final String ClosedCard = "ClosedCard";

	private static final String ENABLE_AUTO_UPLOAD_KEY = "enable_auto_upload";
	private static final String CHECK_BATTERY_LEVEL_KEY = "check_battery_level";
	private static final String AUTO_UPLOAD_STATUS_KEY = "auto_upload_status";
	private static final String IS_UPLOAD_INTERVALS_ENABLED_KEY = "is_upload_intervals_enabled";
	private static final String SCHEDULE_BACKUP_DAYS_LIST_KEY = "schedule_backup_days_list";
	private static final String SCHEDULE_TIME_AT_KEY = "schedule_time_at";
	private static final String SCHEDULE_TIME_TO_KEY = "schedule_time_to";
	private static final String PERMISSION_DENIED = "PERMISSION_DENIED";
	private static final String UPLOAD_USING_WIFI = "UploadUsingWIFI";
	private static final String RESUME_BACKUP_KEY = "resume_backup_key";

	private static final String AI_DESCRIPTIONS_INTRO_VIEW ="AI_DESCRIPTIONS_INTRO_VIEW";
	private static final String AI_DESCRIPTIONS_BUTTON_DIALOG ="AI_DESCRIPTIONS_BUTTON_DIALOG";

	private static final String INVITATION_CODE = "INVITATION_CODE";
	private static final String SHOULD_REDIRECT_TO_FREE_SPACE = "SHOULD_REDIRECT_TO_FREE_SPACE";
	/**
	 * This is only a prefix. setEFSConsumedSpace and getEFSConsumedSpace append a number to it,
	 * giving one key per bonus-space item.
	 */
	private static final String EFS_CONSUMED_SPACE_ITEM_ORD_ = "EFS_CONSUMED_SPACE_ITEM_ORD_";

	private static final String ALMOST_FULL_LAST_SHOWN = "ALMOST_FULL_LAST_SHOWN";
	private static final String SHOULD_RESUME_RESTORE_WITH_ACTIVITY = "SHOULD_RESUME_RESTORE_WITH_ACTIVITY";
	private static final String PENDING_SHARE_KEY = "PENDING_SHARE_KEY";
	private static final String FIRST_LUNCH_POSSIBLE_FACES = "FIRST_LUNCH_POSSIBLE_FACES";
	private static final String IS_FACES_FILTERS_SUB_MENU_SHOWCASE_SHOWN = "is_faces_filters_sub_menu_showcase_shown";
	private static final String IS_MEDIA_FILTERS_SUB_MENU_SHOWCASE_SHOWN = "is_media_filters_sub_menu_showcase_shown";
	private static final String IS_EMOJIES_FILTERS_SUB_MENU_SHOWCASE_SHOWN = "is_emojies_filters_sub_menu_showcase_shown";
	private static final String IS_MAIN_FILTERS_MENU_SHOWCASE_SHOWN = "is_main_filters_menu_showcase_shown";
	private static final String IS_Auto_DELETE_SHOWCASE_SHOWN = "is_auto_delete_showcase_shown";
	private static final String FIRST_BACKUP_FINISHED = "FIRST_BACKUP_FINISHED";
	private static final String TEMP_EMAIL = "TEMP_EMAIL";
	private static final String ExSDCardURI = "EXTERNAL_SDCARD_URI";

	private static final String FAVORITES_FOLDER = "favoritesFolder";
	private static final String AUTO_DELETE_SETTING = "AUTO_DELETE_SETTING";
	private static final String Force_Sync_Account = "Force_Sync_Account";
	private static final String FAVORITES_SIZE = "favoritesSizeInByte";
	private static final String lastServiceNotificationShownDate = "lastServiceNotificationShownDate";
	private static final String FAVORITES_PATH = "favoritesPath";
	private static final String lastFullSpaceDialogShownDate = "lastFullSpaceDialogShownDate";
	private static final String lastSpecialOfferDialogShownDate = "lastSpecialOfferDialogShownDate";
	private static final String IsServiceNotificationShownBefore = "IsServiceNotificationShownBefore";

	/**
	 * This is a prefix. setLastServiceConnectedDate and getLastServiceConnectedDate append a
	 * service type string, so each service gets its own timestamp key.
	 */
	private static final String lastServiceConnectedDate = "lastServiceConnectedDate";

	private static final String DYNAMIC_OFFER_AVAILABLE = "DYNAMIC_OFFER_AVAILABLE";

	private static final String DYNAMIC_OFFER_VALID_TILL = "DYNAMIC_OFFER_VALID_TILL";
	private static final String ShowOCRDialogBool = "ShowOCRDialogBool";
	private static final String IS_FIRST_TIME_SELECET_FACE = "getIsFirstTimeSelecetFace";
	private static final String IS_FIRST_TIME_SELECT_ADD_SERVICES = "getIsFirstTimeSelectAddServices";
	private static final String Enable_Photo_text_Search = "Enable_Photo_text_Search";
	private static final String Daily_Gift_Notification_Enabled = "Daily_Gift_Notification_Enabled";
	private static final String Notification_Enabled = "Notification_Enabled";
	private static final String mNextMarker = "NextMarker";
	private static final String notifyDiscoverOFServiceAddition = "notifyDiscoverOFServiceAddition";

	//region Application General Methods

	public static void clearAllPreferences(Context context) {
		// Clears the default SharedPreferences file obtained from PreferenceManager. The accessors
		// below go through MySharedPreferences instead, so this clear reaches their values only
		// when both use that same file.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		// commit() writes synchronously, so the clear is on disk by the time this method returns.
		// Its boolean success result is not checked.
		editor.commit();
	}

	//endregion

	//region AutoSync Getters and Setters

	public static long getBackedUpCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The key is the literal "BACKUP_COUNT", shared with setBackedUpCount, so both strings
		// must stay identical. The value is 0 when nothing was saved.
		return myPrefs.GetLongPreferences("BACKUP_COUNT", 0);
	}

	public static void setBackedUpCount(Context context, long filesConut) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences("BACKUP_COUNT", filesConut);
	}

	public static double getTotalStorage(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The capacity is stored as a String and parsed on every read. Nothing stored yields 0.0
		// through the "0" default, "1073741824" yields 1.073741824E9, and a non-numeric string
		// throws NumberFormatException to the caller.
		return Double.parseDouble(myPrefs.GetStringPreferences("Capacity",
				"0"));
	}

	public static double getUsedSpace(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Uses the same string-to-double parsing as getTotalStorage, under the "UserUsedSpace"
		// key. On a fresh install both read 0.0, so a used/total ratio computed from them divides
		// zero by zero and gives NaN.
		return Double.parseDouble(myPrefs.GetStringPreferences(
				"UserUsedSpace", "0"));
	}

	public static void setBackupRunning(Context context, boolean isRunning) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// This is only a stored flag and is not tied to any live process. If a process ends
		// without writing false, the flag still reads true on the next start.
		myPrefs.SetBooleanPreferences(BACKUP_RUNNING, isRunning);
	}

	public static boolean isBackupRunning(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(BACKUP_RUNNING, false);
	}

	public static void setEasterEggClaimed(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(EASTER_EGG_CLAIMED, value);
	}

	public static boolean isEasterEggClaimed(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(EASTER_EGG_CLAIMED, false);
	}

	public static void setScanningFiles(Context context, boolean scanning) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Works like the backup-running flag: it stays at whatever was last written, and reads
		// false if nothing was ever written.
		myPrefs.SetBooleanPreferences(SCANNING_FILES, scanning);
	}

	public static boolean isScanningFiles(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(SCANNING_FILES, false);
	}

	public static void setQuotaExceeded(Context context, boolean quotaExceeded) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The literal key "QuotaExceeded" is repeated in isQuotaExceeded, so the two strings must
		// match for the flag to round-trip.
		myPrefs.SetBooleanPreferences("QuotaExceeded", quotaExceeded);
	}

	public static boolean isQuotaExceeded(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("QuotaExceeded", false);
	}

	// endregion

	public static void setBackupStatus(Context context, int backupStatusOrdinal) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The caller must pass a BackupStatus ordinal. getBackupStatus indexes
		// BackupStatus.values() with whatever int is stored under "BACKUP_STATUS".
		myPrefs.SetIntPreferences("BACKUP_STATUS", backupStatusOrdinal);
	}

	public static int getBackupStatusOrdinal(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns the raw stored int without converting it, so unlike getBackupStatus it cannot
		// fail on a value outside the enum's range. The default is the ordinal of NOT_SET.
		int ordinal = myPrefs.GetIntPreferences("BACKUP_STATUS",
				BackupStatus.NOT_SET.ordinal());
		return ordinal;
	}

	public static BackupStatus getBackupStatus(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		int ordinal = myPrefs.GetIntPreferences("BACKUP_STATUS",
				BackupStatus.NOT_SET.ordinal());

		// values()[ordinal] throws ArrayIndexOutOfBoundsException if the stored int is negative or
		// not below the number of constants. Reordering the BackupStatus constants makes
		// previously saved ints map to different statuses.
		return BackupStatus.values()[ordinal];
	}

	// region Backup Settings Preference
	/* Backup Settings preferences */
	public static void setBackupPhoto(Context context, boolean value) {
		// Each backup category has its own boolean key, and every one defaults to false, so on a
		// fresh install every category is off until it is explicitly set.
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_Photo", value);
	}

	public static boolean isBackupPhoto(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Photo", false);
	}

	public static void setBackupMusic(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_Music", value);
	}

	public static boolean isBackupMusic(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Music", false);
	}

	public static void setBackupVideo(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Video choices are stored under "backup_Movie", and the all-video and camera-video flags
		// use "backup_AllMovie" and "backup_CameraMovie". Keep these literals when renaming
		// methods, or existing choices read back as false.
		myPrefs.SetBooleanPreferences("backup_Movie", value);
	}

	public static boolean isBackupVideo(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Movie", false);
	}

	public static void setBackupDocuments(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_Documents", value);
	}

	public static boolean isBackupDocuments(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Documents", false);
	}

	public static void setBackupAllPhoto(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// "backup_AllPhoto", "backup_Photo" and "backup_CameraPhoto" are independent keys. Setting
		// one does not change the others, so any rule tying them together has to live in the
		// caller.
		myPrefs.SetBooleanPreferences("backup_AllPhoto", value);
	}

	public static boolean isBackupAllPhoto(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_AllPhoto", false);
	}

	public static void setBackupPhotoCamera(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_CameraPhoto", value);
	}

	public static boolean isBackupPhotoCamera(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_CameraPhoto",
				false);
	}

	public static void setBackupAllVideo(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_AllMovie", value);
	}

	public static boolean isBackupAllVideo(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_AllMovie", false);
	}

	public static void setBackupVideoCamera(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_CameraMovie", value);
	}

	public static boolean isBackupVideoCamera(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_CameraMovie",
				false);
	}

	public static void setBackupContacts(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Contacts are stored under the key "backup_AddressBook", so that literal, not the method
		// name, decides which saved value is found.
		myPrefs.SetBooleanPreferences("backup_AddressBook", value);
	}

	public static boolean isBackupContacts(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_AddressBook", false);
	}

	public static void setBackupSms(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_SMS", value);
	}

	public static boolean isBackupSms(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_SMS", false);
	}

	public static void setBackupCalls(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Call logs use the key "backup_CallLog". As with the other categories, a missing value
		// reads as false.
		myPrefs.SetBooleanPreferences("backup_CallLog", value);
	}

	public static boolean isBackupCalls(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_CallLog", false);
	}

	public static void setBackupCalendars(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_Calendars", value);
	}

	public static boolean isBackupCalendars(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Calendars", false);
	}

	public static void setBackupSettings(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_Settings", value);
	}

	public static boolean isBackupSettings(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Settings", false);
	}

	public static void setBackupBookmark(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_Bookmark", value);
	}

	public static boolean isBackupBookmark(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_Bookmark", false);
	}

	public static void setBackupSmartApps(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences("backup_SmartApps", value);
	}

	public static boolean isBackupSmartApps(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("backup_SmartApps", false);
	}
	// endregion

	// region Calendar filter preference

	public static void setCalenderFilterSelected(Context context, boolean filterSelected) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Writes the calendar filter selection under the CalenderFilterSelected key, spelled
		// exactly as the stored key.
		myPrefs.SetBooleanPreferences(CalenderFilterSelected, filterSelected);
	}


	//endregion

	//region Count preferences

	public static void setContactsCount(Context context, int contactsCount) {
		// Each data type keeps its own int count. Contacts, messages, call logs and calendars
		// default to 0 when unset.
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(ContactsCountKey, contactsCount);
	}

	public static int getContactsCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetIntPreferences(ContactsCountKey, 0);
	}

	public static void setMessagesCount(Context context, int messagesCount) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(MessagesCountKey, messagesCount);
	}

	public static int getMessagesCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetIntPreferences(MessagesCountKey, 0);
	}

	public static void setCallLogsCount(Context context, int callLogsCount) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(CallLogCountKey, callLogsCount);
	}

	public static int getCallLogsCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetIntPreferences(CallLogCountKey, 0);
	}

	public static void setBrowserCount(Context context, int browserCount) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(BrowserCountKey, browserCount);
	}

	public static int getBrowserCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is 1000 rather than 0, so before the first setBrowserCount a caller sees a
		// non-zero count instead of an empty one.
		return myPrefs.GetIntPreferences(BrowserCountKey, 1000);
	}

	public static void setCalendarsCount(Context context, int calendarsCount) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(CalendarsCountKey, calendarsCount);
	}

	public static int getCalendarsCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetIntPreferences(CalendarsCountKey, 0);
	}

	// endregion Count preferences

	// region is_same_device preference
	public static boolean isSameDevice(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Reads the literal key "is_same_device" and returns false when nothing has been stored
		// under it.
		return myPrefs.GetBooleanPreferences("is_same_device", false);
	}

	// endregion

	public static void setForceSignOut(Context context, boolean isForceSignout) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Stored under the "ForcedSignout" key, separately from the logout reason kept by
		// setLogoutReason, so the flag and the reason can be written and cleared independently.
		myPrefs.SetBooleanPreferences(ForcedSignout, isForceSignout);
	}

	public static boolean isForceSignOut(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(ForcedSignout, false);
	}

	public static void setShowTutorial(Context context, boolean isFirstTimeUse) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The boolean is stored as passed under "show_tutorial". isShowTutorial returns it, and
		// reads false before the first write.
		myPrefs.SetBooleanPreferences(SHOW_TUTORIAL, isFirstTimeUse);
	}

	public static boolean isShowTutorial(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(SHOW_TUTORIAL, false);
	}

	public static long getLastTimeSelectionsScanned(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Milliseconds since the epoch as written by setLastTimeSelectionsScanned. A value of 0
		// means no scan has been recorded.
		return myPrefs.GetLongPreferences(Last_Selection_Scan_Time, 0);
	}

	public static void setLastTimeSelectionsScanned(Context context, long counter) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Saves System.currentTimeMillis() read at the moment of this call, so the stored value is
		// always the time of the call itself.
		myPrefs.SetLongPreferences(Last_Selection_Scan_Time,
				System.currentTimeMillis());
	}

	public static void setUserRegistrationStatus(Context context,
			Enumeration.UserRegistrationStatus userRegistrationStatus) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The registration status is saved by ordinal; getUserRegistrationStatus turns it back
		// into the enum constant.
		myPrefs.SetIntPreferences(UserRegistrationStatus_2,
				userRegistrationStatus.ordinal());
	}

	public static Enumeration.UserRegistrationStatus getUserRegistrationStatus(
			Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Falls back to the ordinal of NotLoggedIn, so a fresh install or a cleared store reads as
		// not logged in.
		int userRegistrationStatusOrdinal = myPrefs.GetIntPreferences(
				UserRegistrationStatus_2,
				Enumeration.UserRegistrationStatus.NotLoggedIn.ordinal());
		// Follows the same lookup rule as getBackupStatus: an out-of-range stored int throws, and
		// reordering the enum changes what saved values mean.
		return Enumeration.UserRegistrationStatus
				.values()[userRegistrationStatusOrdinal];
	}

	public static String getDeviceGUID(Context _context) {
		// The identifier is computed once and cached under "CurrentDeviceGUID". Later calls return
		// the cached string without consulting Build or system properties again.
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(_context);
		String b_value = myPrefs
				.GetStringPreferences("CurrentDeviceGUID", "");
		// A non-empty cached value returns at once. An empty one, including a previously computed
		// empty result, triggers a fresh computation below.
		if (!AppUtil.isNullOrEmpty(b_value))
			return b_value;
		else {
			// Trace with an empty cache on a device where Build.SERIAL is "unknown": the code
			// falls through to ro.serialno via reflection, stores that string and returns it, and
			// a second call returns it from the cache.
			String result;

			// Build.SERIAL exists from GINGERBREAD onward. Older versions skip it and take the
			// "unknown" path, which leads to the reflective lookup.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
				result = android.os.Build.SERIAL;
			} else {
				result = "unknown";
			}

			// Both an older API level and a device that reports the literal serial "unknown" reach
			// the reflective read of the system property below.
			if (result.equals("unknown")) {
				try {
					// Read the serial number through the hidden SystemProperties API
					Class c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					// get is static, so the Class object passed as the receiver to invoke is
					// ignored. The cast assumes the property getter returns a String.
					result = (String) get.invoke(c, "ro.serialno");
				} catch (Exception e) {
					// Any exception from the reflective lookup, such as a missing class or method,
					// refused access or an invocation failure, switches the source to
					// AppUtil.sGetPhoneIMEI.
					result = AppUtil.sGetPhoneIMEI(_context);
				}
			}

			// The result is cached whichever source produced it. If it is an empty string, the
			// next call recomputes, because the emptiness check above fails again.
			myPrefs.SetStringPreferences("CurrentDeviceGUID", result);

			return result;

		}

	}

	public static void setIsCurrentDeviceBackupActivated(Context context,
			boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(IsCurrentDeviceBackupActivated, value);
	}

	public static boolean isCurrentDeviceBackupActivated(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(IsCurrentDeviceBackupActivated,
				false);
	}

	public static void setBackupStartupStatus(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The startup flag is stored under the literal "user_start_backup" and read back by
		// getBackupStartupMode with a false default.
		myPrefs.SetBooleanPreferences("user_start_backup", value);
	}

	public static boolean getBackupStartupMode(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs
				.GetBooleanPreferences("user_start_backup", false);
	}

	public static void setDevicePluggedInStatus(Context context, boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The plugged-in state is stored under the key "isCharging". It is only as current as the
		// last call to this setter.
		myPrefs.SetBooleanPreferences(DEVICE_IS_CHRAGING, status);
	}

	public static boolean getIsDevicePluggedIn(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(DEVICE_IS_CHRAGING, false);
	}

	public static void setResumeBackupStatus(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Resume intent is kept under "resume_backup_key". shouldResumeBackup reads false until
		// something writes true.
		myPrefs.SetBooleanPreferences(RESUME_BACKUP_KEY, value);
	}

	public static boolean shouldResumeBackup(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(RESUME_BACKUP_KEY, false);

	}

	public static void setAutoUploadStatus(Context context,
			Enumeration.AutoUploadStatus status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Saved by ordinal like the other enum settings, so the declaration order of
		// AutoUploadStatus is part of the stored format.
		myPrefs.SetIntPreferences(AUTO_UPLOAD_STATUS_KEY, status.ordinal());
	}

	public static Enumeration.AutoUploadStatus getAutoUploadStatus(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is On_Charging, so without a saved choice the status reads as that constant.
		// A stored int outside the enum's range throws at values()[status].
		int status = myPrefs.GetIntPreferences(AUTO_UPLOAD_STATUS_KEY,
				Enumeration.AutoUploadStatus.On_Charging.ordinal());
		return Enumeration.AutoUploadStatus.values()[status];
	}

	public static void setUploadOnWifiOnly(Context context, boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(UPLOAD_USING_WIFI, status);
	}

	public static boolean isUploadOnWifiOnly(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// By default this shall be true
		return myPrefs.GetBooleanPreferences(UPLOAD_USING_WIFI, true);
	}

	public static void setMinimumBatteryLevel(Context context, int level) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(MINIMUM_BATTERY_LEVEL, level);
	}

	public static int getMinimumBatteryLevel(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// By default this shall be 50
		return myPrefs.GetIntPreferences(MINIMUM_BATTERY_LEVEL, 50);
	}

	public static void setAutoUploadenabled(Context context, boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(ENABLE_AUTO_UPLOAD_KEY, status);
	}

	public static boolean isAutoUploadEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// By Default this shall be true
		return myPrefs.GetBooleanPreferences(ENABLE_AUTO_UPLOAD_KEY,
				true);
	}

	public static void setUploadIntervalEnabled(Context context, boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(IS_UPLOAD_INTERVALS_ENABLED_KEY,
				status);
	}

	public static boolean isUploadIntervalEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);

		// Defaults to false, unlike the auto-upload enable switch and the Wi-Fi-only switch, which
		// both default to true.
		return myPrefs.GetBooleanPreferences(IS_UPLOAD_INTERVALS_ENABLED_KEY,
				false);
	}

	public static void setInvitationCode(Context context, String invitationCode) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(INVITATION_CODE, invitationCode);
	}

	public static String getInvitationCode(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// A fixed fallback code string is returned when nothing has been stored. An untouched
		// store therefore never yields an empty code, although an explicitly stored "" comes back
		// as "".
		return myPrefs.GetStringPreferences(INVITATION_CODE,
				"REFCODE36");
	}

	public static void setShouldRedirectToFreeSpace(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// This boolean has no side effects here; code that reads getShouldRedirectToFreeSpace
		// decides what a true value triggers.
		myPrefs.SetBooleanPreferences(SHOULD_REDIRECT_TO_FREE_SPACE, status);
	}

	public static boolean getShouldRedirectToFreeSpace(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(SHOULD_REDIRECT_TO_FREE_SPACE,
				false);
	}

	private static final String isRemoveAdsPlanSelected = "isRemoveAdsPlanSelected";

	public static void setIsRemoveAdsIsSelected(Context context, boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(isRemoveAdsPlanSelected, status);
	}

	public static boolean getIsRemoveAdsIsSelected(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(isRemoveAdsPlanSelected,
				false);
	}


	private static final String isProtectMoreDevicesSelected = "isProtectMoreDevicesSelected";

	public static void setIsProtectMoreDevicesSelected(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(isProtectMoreDevicesSelected, status);
	}

	public static boolean getIsProtectMoreDevicesSelected(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				isProtectMoreDevicesSelected, false);
	}

	private static final String CALLOG_VERSION = "CALLOG_VERSION";

	/**
	 * The call-log version is an opaque string. getCallogVersion returns "" when none has been
	 * saved.
	 */
	public static void setCallogVersion(Context context, String CallLog_Version) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(CALLOG_VERSION, CallLog_Version);
	}

	public static String getCallogVersion(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(CALLOG_VERSION, "");

	}

	/**
	 * Export timestamps for contacts, SMS, call logs and calendars are longs under public keys, so
	 * other classes can read them by key. Each reads 0 until its setter runs.
	 */
	public static void setLastContactBackupTime(Context context, long timeStamp) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(LAST_CONTACT_EXPORT_TIME, timeStamp);
	}

	public static long getLastContactBackupTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(LAST_CONTACT_EXPORT_TIME, 0);
	}

	public static void setLastSMSBackupTime(Context context, long timeStamp) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(LAST_SMS_EXPORT_TIME, timeStamp);
	}

	public static long getLastSMSBackupTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(LAST_SMS_EXPORT_TIME, 0);
	}

	public static void setLastCallogsBackupTime(Context context, long timeStamp) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(LAST_CALLOGS_EXPORT_TIME, timeStamp);
	}

	public static long getLastCallogsBackupTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(LAST_CALLOGS_EXPORT_TIME, 0);
	}

	public static void setLastCalendarBackupTime(Context context, long timeStamp) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(LAST_CALENDAR_EXPORT_TIME, timeStamp);
	}

	public static long getLastCalendarBackupTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(LAST_CALENDAR_EXPORT_TIME, 0);
	}

	public static void setSomePermissionsDenied(Context context,
			boolean isSomePermissionsDenied) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Records whether some permissions were denied under "PERMISSION_DENIED".
		// getIfThereAreDeniedPermissions reads false when unset.
		myPrefs.SetBooleanPreferences(PERMISSION_DENIED,
				isSomePermissionsDenied);
	}

	public static boolean getIfThereAreDeniedPermissions(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(PERMISSION_DENIED, false);
	}

	public static void setBackupDaysListOrdinals(Context context,
			ArrayList<Integer> backupDaysList) {
		// Each Integer is turned into its decimal string because the store holds string lists. A
		// null element would throw NullPointerException at toString().
		ArrayList<String> weekDayListNames_String = new ArrayList<String>();
		for (Integer s : backupDaysList) {
			weekDayListNames_String.add(s.toString());
		}

		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringArrayPreferences(SCHEDULE_BACKUP_DAYS_LIST_KEY,
				weekDayListNames_String);
	}

	public static ArrayList<Integer> getBackupDaysListOrdinals(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The empty-list default means "never saved" and "saved empty" both reach the fallback
		// below.
		ArrayList<String> weekDayListNames_String = myPrefs
				.GetStringArrayPreferences(SCHEDULE_BACKUP_DAYS_LIST_KEY,
						new ArrayList<String>());

		ArrayList<Integer> backupDaysList = new ArrayList<Integer>();
		for (String s : weekDayListNames_String) {
			// Integer.valueOf throws NumberFormatException if any stored string is not a decimal
			// integer, and nothing here catches it.
			backupDaysList.add(Integer.valueOf(s));
		}

		// Nothing saved yet: default to every day
		if (backupDaysList.size() == 0) {
			// Example: a saved [1, 3] reads back as [1, 3], while a saved [] reads back as every
			// UploadRepeatDays ordinal from 0 up to the constant count minus one. An empty day
			// selection therefore cannot be persisted.
			for (Enumeration.UploadRepeatDays day : Enumeration.UploadRepeatDays.values())
				backupDaysList.add(day.ordinal());
		}

		return backupDaysList;
	}

	public static void setAutoBackupScheduleTime(Context context,
			String scheduledTimeString) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The schedule start time is an opaque string with no format check.
		// getAutoBackupScheduleTime returns "" when none has been saved.
		myPrefs.SetStringPreferences(SCHEDULE_TIME_AT_KEY,
				scheduledTimeString);
	}

	public static void setExternalSDCardURI(Context context, String uri) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The external SD card location is kept as a URI string. getExternalSDCardURI returns ""
		// when nothing is stored.
		myPrefs.SetStringPreferences(ExSDCardURI,
				uri);
	}

	public static String getExternalSDCardURI(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(ExSDCardURI,
				"");
	}

	public static String getAutoBackupScheduleTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(SCHEDULE_TIME_AT_KEY, "");
	}

	public static void setAutoBackupScheduleEndTime(Context context,
			String scheduledEndString) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The end time is stored under its own key, "schedule_time_to", with the same
		// opaque-string rule and "" default as the start time.
		myPrefs.SetStringPreferences(SCHEDULE_TIME_TO_KEY,
				scheduledEndString);
	}

	public static String getAutoBackupScheduleEndTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(SCHEDULE_TIME_TO_KEY, "");
	}

	public static long getBackupRunTimestamp(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Reads 0 until setBackupTimestampNOW has run at least once.
		return myPrefs.GetLongPreferences(BACKUP_TIME_STAMP, 0);
	}

	public static void setBackupTimestampNOW(Context context) {

		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);

		// Records the current time, so getBackupRunTimestamp afterwards returns the moment of this
		// call.
		myPrefs.SetLongPreferences(BACKUP_TIME_STAMP,
				System.currentTimeMillis());
	}

	public static ArrayList<String> getPermissionsCheckedList(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns an empty list when nothing is stored, so callers can iterate the result without
		// a null check.
		return myPrefs.GetStringArrayPreferences(LIST_PERMISSIONS_CHECKED,
				new ArrayList<String>());
	}

	public static void setPermissionsCheckedList(Context context,
			ArrayList<String> permissionsList) {

		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringArrayPreferences(LIST_PERMISSIONS_CHECKED,
				permissionsList);
	}

	public static int getPermissionReasonDialogCounter(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The counter is not incremented here. Callers read it, add to it and write it back
		// through setPermissionReasonDialogCounter. Default 0.
		return myPrefs.GetIntPreferences(PERMISSIONS_REASON_DIALOG_COUNTER, 0);
	}

	public static void setPermissionReasonDialogCounter(Context context,
			int counter) {

		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(PERMISSIONS_REASON_DIALOG_COUNTER, counter);
	}

	public static void setNewDeviceDBDownloaded(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Uses the public DB_DOWNLOADED_FLAG key, so the same flag can also be addressed by key
		// outside this class. Default false.
		myPrefs.SetBooleanPreferences(DB_DOWNLOADED_FLAG, value);
	}

	public static boolean wasNewDeviceDBDownloaded(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(DB_DOWNLOADED_FLAG, false);
	}
	
	public static String getCurrentDefaultSMSApp(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default SMS app is kept as a string under the literal "Default_SMSApp", with "" when
		// unset.
		return myPrefs.GetStringPreferences("Default_SMSApp", "");
	}

	public static void setCurrentDefaultSMSApp(Context context, String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences("Default_SMSApp", value);
	}

	public static Enumeration.RestoreResult getPreviousRestoreResult(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Reads the stored RestoreResult ordinal, defaulting to NOT_SET. A value outside the
		// enum's range throws at values()[...].
		int userRegistrationStatusOrdinal = myPrefs.GetIntPreferences(
				RESTORE_RESULT, Enumeration.RestoreResult.NOT_SET.ordinal());
		return Enumeration.RestoreResult.values()[userRegistrationStatusOrdinal];
	}

	public static void setFinalRestoreStatus(Context context,
			Enumeration.RestoreResult result) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(RESTORE_RESULT, result.ordinal());
	}

	public static void setShouldResumeRestoreService(Context context,
			boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Besides its own reader, this flag gates getLastRestoreMachineGUID, which returns ""
		// while the flag is false.
		myPrefs.SetBooleanPreferences(SHOULD_RESUME_RESTORE, value);
	}

	public static boolean shouldResumeRestoreService(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(SHOULD_RESUME_RESTORE,
				false);
	}

	public static String getLastRestoreMachineGUID(Context context) {
		// The saved GUID is hidden unless a restore is marked for resuming. With the flag false
		// this returns "" even after setRestoreGUID stored a value, so both must be set before the
		// GUID becomes readable.
		if (!shouldResumeRestoreService(context))
			return "";
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(LAST_RESTORE_GUID, "");
	}

	public static void setRestoreGUID(Context context, String restoreGuid) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(LAST_RESTORE_GUID, restoreGuid);
	}

	public static boolean wasLastRestoreTargetDownloadFolder(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false, so a restore with no recorded target reads as not having gone to the
		// download folder.
		return myPrefs.GetBooleanPreferences(WAS_RESTORE_TARGET_DOWNLOAD,
				false);
	}

	public static void setRestoreTargetIsDownloadFolder(Context context,
			boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(WAS_RESTORE_TARGET_DOWNLOAD, value);
	}

	public static boolean shouldResumeRestoreWithProgressActivity(
			Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// This flag is separate from SHOULD_RESUME_RESTORE, so the restore can be marked for
		// resuming without marking the progress screen, and the reverse.
		return myPrefs.GetBooleanPreferences(
				SHOULD_RESUME_RESTORE_WITH_ACTIVITY, false);
	}

	public static void setShouldResumeRestoreWithProgressActivity(
			Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SHOULD_RESUME_RESTORE_WITH_ACTIVITY,
				value);
	}

	public static long getLastTimeAppOpened(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to the current time, so before any save the elapsed time since the app was last
		// opened computes as about zero rather than as the whole epoch.
		return myPrefs.GetLongPreferences(LASTTIME_APPOPENEDTIME,
				System.currentTimeMillis());
	}

	public static void setLastTimeAppOpened(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(LASTTIME_APPOPENEDTIME, value);
	}

	public static boolean shouldShowAIPopup(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so the popup counts as due until setShouldShowAIPopup(false) has been
		// stored.
		return myPrefs.GetBooleanPreferences(SHOULD_SHOW_AI_POPUP, true);
	}

	public static void setShouldShowAIPopup(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SHOULD_SHOW_AI_POPUP, value);
	}

	public static void setTempEmail(Context context, String email) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The temporary email is stored as given under "TEMP_EMAIL". getTempEmail returns "" when
		// it is unset.
		myPrefs.SetStringPreferences(TEMP_EMAIL, email);
	}

	public static String getTempEmail(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(TEMP_EMAIL, "");
	}

	public static void setConnectedServicesList(Context context,
			ArrayList<String> accountTypeList) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The whole list is written under one key, so each call replaces the previously saved list
		// rather than appending to it.
		myPrefs.SetStringArrayPreferences(CONNECTED_SERVICES_LIST,
				accountTypeList);
	}

	public static ArrayList<String> getConnectedServicesList(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns a new empty list when no services have been saved.
		return myPrefs.GetStringArrayPreferences(CONNECTED_SERVICES_LIST,
				new ArrayList<String>());
	}

	public static void setFirstBackupFinished(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(FIRST_BACKUP_FINISHED, value);
	}

	public static boolean isFirstBackupFinished(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(FIRST_BACKUP_FINISHED,
				false);
	}

	public static void setAITabHighlightedStatus(Context context, int value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The highlight state is an int, default 0. This class gives no meaning to other values;
		// callers decide it.
		myPrefs.SetIntPreferences(IS_AI_TAB_HIGHLIGHTED, value);
	}

	public static int getAITabHighlightedStatus(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetIntPreferences(IS_AI_TAB_HIGHLIGHTED, 0);
	}

	public static void setFirstRefreshAfterBackup(Context context,
			Enumeration.FirstRefresh firstRefresh) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Stores the FirstRefresh ordinal, but getFirstRefreshAfterBackup returns the raw int, so
		// readers compare it against a constant's ordinal().
		myPrefs.SetIntPreferences(IS_FIRST_REFRESH, firstRefresh.ordinal());
	}

	public static int getFirstRefreshAfterBackup(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is the ordinal of NotSet. No enum lookup happens, so an out-of-range value
		// is returned unchanged.
		int firstRefresh = myPrefs.GetIntPreferences(IS_FIRST_REFRESH,
				Enumeration.FirstRefresh.NotSet.ordinal());
		return firstRefresh;
	}

	public static boolean isNotificaitonsEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so notifications count as enabled until false is explicitly stored.
		return myPrefs.GetBooleanPreferences(Notification_Enabled, true);
	}

	public static void setNotificationsEnabled(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(Notification_Enabled, value);
	}

	public static boolean isDailyGiftNotificaitonsEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The daily gift notification has its own key and also defaults to true, independently of
		// the general notification switch.
		return myPrefs.GetBooleanPreferences(
				Daily_Gift_Notification_Enabled, true);
	}

	public static void setDialyGiftNotificationsEnabled(Context context,
														boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(Daily_Gift_Notification_Enabled, value);
	}

	public static boolean wasTipsDialogShownOnce(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns false until setTipsDialogShownOnce(true) has been written.
		return myPrefs.GetBooleanPreferences(ShowTipsDialogBool, false);
	}

	public static void setTipsDialogShownOnce(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(ShowTipsDialogBool, value);
	}

	public static String getLastDashboardSelectedFragment(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is DashboardFragment's simple class name, so stored values are compared as
		// simple names. Renaming that class changes the default but not names saved earlier.
		return myPrefs.GetStringPreferences(DASHBOARD_SELECTED_FRAGMENT,
				DashboardFragment.class.getSimpleName());
	}

	public static void setLastDashboardSelectedFragment(Context context,
			String fragmentName) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(DASHBOARD_SELECTED_FRAGMENT,
				fragmentName);
	}

	public static void setLogsEnabled(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(enableDebugLogs, value);
	}

	public static boolean areLogsEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so debug logging counts as on until it is explicitly disabled.
		return myPrefs.GetBooleanPreferences(enableDebugLogs, true);
	}

	public static void setAutoDeleteEnabled(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(AUTO_DELETE_SETTING, value);
	}

	public static boolean isAutoDeleteEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Auto delete is off by default and only turns on through setAutoDeleteEnabled(true).
		return myPrefs.GetBooleanPreferences(AUTO_DELETE_SETTING, false);
	}


	public static boolean shouldForceSyncInfo(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Read under the "Force_Sync_Account" key with a false default.
		return myPrefs.GetBooleanPreferences(Force_Sync_Account,
				false);
	}

	public static void setShouldForceSyncInfo(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(Force_Sync_Account, value);
	}
	public static void setLogoutReason(Context context, Enumeration.ForceLogoutReason status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The logout reason is saved by ordinal, separately from the forced sign-out flag.
		myPrefs.SetIntPreferences(ForceLogout_STATUS_KEY, status.ordinal());
	}

	public static Enumeration.ForceLogoutReason getLogoutReason(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is NOT_SET's ordinal. values()[status] throws for a stored int outside the
		// ForceLogoutReason range.
		int status = myPrefs.GetIntPreferences(ForceLogout_STATUS_KEY,
				Enumeration.ForceLogoutReason.NOT_SET.ordinal());
		return Enumeration.ForceLogoutReason.values()[status];
	}

	// region Application Version
	public static String getAppVersion(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns "" on first run, which lets a caller tell a fresh install from one that already
		// saved a version string.
		return myPrefs.GetStringPreferences(APP_VERSION, "");

	}

	public static void setAppVersion(Context context, String appVersion) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(APP_VERSION, appVersion);
	}
	// endregion

	public static void setEFSConsumedSpace(Context context, int orderNumber,
			long spaceSize) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The key is the prefix plus the number; for example, orderNumber 2 gives
		// "EFS_CONSUMED_SPACE_ITEM_ORD_2". Pass a BonusSpaceType ordinal so getEFSConsumedSpace
		// finds the value.
		myPrefs.SetLongPreferences(EFS_CONSUMED_SPACE_ITEM_ORD_
				+ orderNumber, spaceSize);
	}

	public static long getEFSConsumedSpace(Context context, Enumeration.BonusSpaceType type) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Looks up by type.ordinal(), so it matches the setter only when the setter was called
		// with that same number. Returns 0 when nothing is stored for the type.
		return myPrefs.GetLongPreferences(
				EFS_CONSUMED_SPACE_ITEM_ORD_ + type.ordinal(), 0);
	}

	public static long getLastTimeAlmostFullWasShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(ALMOST_FULL_LAST_SHOWN, 0);
	}

	public static void setLastTimeAlmostFullWasShown(Context context, long size) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The argument is stored under ALMOST_FULL_LAST_SHOWN whatever its name suggests. The
		// getter returns 0 when nothing was stored.
		myPrefs.SetLongPreferences(ALMOST_FULL_LAST_SHOWN, size);
	}

	public static boolean isThereFilesPendingShare(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(PENDING_SHARE_KEY, false);
	}

	public static void setIsThereFilesPendingShare(Context context, boolean size) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The boolean argument becomes the pending-share flag read by isThereFilesPendingShare,
		// which defaults to false.
		myPrefs.SetBooleanPreferences(PENDING_SHARE_KEY, size);
	}

	public static boolean wasFirstLunchPossibleFaces(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so the first read on a fresh install reports the possible-faces first
		// launch as still pending.
		return myPrefs.GetBooleanPreferences(FIRST_LUNCH_POSSIBLE_FACES, true);
	}

	public static void setFirstLunchPossibleFaces(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(FIRST_LUNCH_POSSIBLE_FACES, status);
	}

	public static boolean wasDiscoverIntroViewShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The discover intro reads and writes the NEW_DISCOVER_INTRO_VIEW key; DISCOVER_INTRO_VIEW
		// is not involved in either method.
		return myPrefs.GetBooleanPreferences(NEW_DISCOVER_INTRO_VIEW, false);
	}

	public static void setDiscoverIntroViewShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(NEW_DISCOVER_INTRO_VIEW, status);
	}

	public static boolean wasDrawerIntroViewShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false, so the drawer intro counts as not yet shown on a fresh install.
		return myPrefs.GetBooleanPreferences(DRAWER_INTRO_VIEW, false);
	}

	public static void setDrawerIntroViewShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(DRAWER_INTRO_VIEW, status);
	}

	public static void setEmojiesFilterSubMenuShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Each filter menu showcase has its own key defaulting to false. They are independent and
		// can be set in any order.
		myPrefs.SetBooleanPreferences(
				IS_EMOJIES_FILTERS_SUB_MENU_SHOWCASE_SHOWN, status);
	}

	public static boolean wasEmojiesFiltersSubMenuShowcaseShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				IS_EMOJIES_FILTERS_SUB_MENU_SHOWCASE_SHOWN, false);
	}

	public static void setFacesFilterSubMenuShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(
				IS_FACES_FILTERS_SUB_MENU_SHOWCASE_SHOWN, status);
	}

	public static boolean wasFacesFiltersSubMenuShowcaseShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				IS_FACES_FILTERS_SUB_MENU_SHOWCASE_SHOWN, false);
	}

	public static void setMediaFilterSubMenuShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(
				IS_MEDIA_FILTERS_SUB_MENU_SHOWCASE_SHOWN, status);
	}

	public static boolean wasMediaFiltersSubMenuShowcaseShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				IS_MEDIA_FILTERS_SUB_MENU_SHOWCASE_SHOWN, false);
	}

	public static void setMainFilterMenuShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(
				IS_MAIN_FILTERS_MENU_SHOWCASE_SHOWN, status);
	}

	public static boolean wasMainFiltersMenuShowcaseShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				IS_MAIN_FILTERS_MENU_SHOWCASE_SHOWN, false);
	}

	public static void setAutoDeleteShowCaseShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(
				IS_Auto_DELETE_SHOWCASE_SHOWN, status);
	}

	public static boolean wasAutoDeleteShowCaseShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				IS_Auto_DELETE_SHOWCASE_SHOWN, false);
	}

	public static boolean wasAiDescriptionsIntroViewShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The AI descriptions intro and the AI descriptions button dialog use separate keys, so
		// showing one does not mark the other as shown.
		return myPrefs.GetBooleanPreferences(
				AI_DESCRIPTIONS_INTRO_VIEW, false);
	}

	public static void setAiDescriptionsIntroViewShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(AI_DESCRIPTIONS_INTRO_VIEW,
				status);
	}

	public static boolean wasAiDescriptionsButtonDialogShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(
				AI_DESCRIPTIONS_BUTTON_DIALOG, false);
	}

	public static void setAiDescriptionsButtonDialogShown(Context context,
			boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(AI_DESCRIPTIONS_BUTTON_DIALOG,
				status);
	}

	public static boolean wasIntroViewShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// This intro flag is stored under FACES_INTRO_VIEW, with a false default.
		return myPrefs.GetBooleanPreferences(FACES_INTRO_VIEW, false);
	}

	public static void setIntroViewShown(Context context, boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(FACES_INTRO_VIEW, status);
	}


	public static boolean wasTagsIntroShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false, so the tags intro counts as unseen until setTagsIntroShown(true) is
		// stored.
		return myPrefs.GetBooleanPreferences(TAGS_INTRO_VIEW, false);
	}
	public static void setTagsIntroShown(Context context,boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(TAGS_INTRO_VIEW, status);
	}

	public static boolean wasBrowseIntroShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The browse intro flag follows the same pattern: false until its setter stores true.
		return myPrefs.GetBooleanPreferences(BROWSE_INTRO_VIEW, false);
	}
	public static void setBrowseIntroShown(Context context,boolean status) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(BROWSE_INTRO_VIEW, status);
	}

	public static boolean wasDailyGiftRequested(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The value is the epoch milliseconds of the last request, with 0 meaning never requested.
		long lastDailyGiftTime = myPrefs.GetLongPreferences(
				LAST_TIME_DAILY_GIFT_REQUEST, 0);
		// True only when a positive timestamp is stored and fewer than 24*60*60*1000 = 86,400,000
		// ms have passed. Stored T with now at T+3,600,000 gives true, now at T+90,000,000 gives
		// false, and the 0 default gives false. A stored time later than now gives a negative
		// difference, which also reads true.
		if (lastDailyGiftTime > 0
				&& ((System.currentTimeMillis() - lastDailyGiftTime) < 24 * 60 * 60
						* 1000))
			return true;
		else
			return false;
	}

	public static long getLastTimeGiftRequested(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns the raw timestamp without the 24-hour check that wasDailyGiftRequested applies.
		long lastDailyGiftTime = myPrefs.GetLongPreferences(
				LAST_TIME_DAILY_GIFT_REQUEST, 0);
		return lastDailyGiftTime;
	}

	public static void setLastTimeDailyGiftRequest(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Writing the current time here is what makes wasDailyGiftRequested report true for the
		// following 86,400,000 ms.
		myPrefs.SetLongPreferences(LAST_TIME_DAILY_GIFT_REQUEST, value);
	}

	public static boolean shouldRefreshDashboard(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false, so the dashboard is refreshed only after something stores true.
		return myPrefs.GetBooleanPreferences(SHOULD_REFRESH_DASHBOARD,
				false);
	}

	public static void setshouldRefreshDashboard(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SHOULD_REFRESH_DASHBOARD, value);
	}

	public static int getProcessingFilesCount(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The processing count is a plain int, default 0. Callers set the whole value rather than
		// incrementing it here.
		return myPrefs.GetIntPreferences(PROCESSING_FILES_COUNT, 0);
	}

	public static void setProcessingFilesCount(Context context, int count) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetIntPreferences(PROCESSING_FILES_COUNT, count);
	}

	public static boolean getCheckPermissionOnDashboard(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Stored under "CHECK_PERMISSIONS_ONDASHBOARD" with a false default.
		return myPrefs.GetBooleanPreferences(CHECK_PERMISSIONS_ONDASHBOARD,
				false);
	}

	public static void setCheckPermissionOnDashboard(Context context,
			boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(CHECK_PERMISSIONS_ONDASHBOARD, value);
	}

	/**
	 * @return whether the user chose not to show the Huawei message again
	 */
	public static boolean getIsHuaweiDontShowAgain(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(HUAWEI_DONT_SHOW_AGAIN,
				false);
	}

	/**
	 * Stores the "don't show again" choice for this device-specific message under its own key,
	 * separate from the flag that records whether the message was shown.
	 */
	public static void setHuaweiDontShowAgain(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(HUAWEI_DONT_SHOW_AGAIN, value);
	}

	public static boolean getIsHuaweiMsgShowed(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false until setHuaweiMsgShowed stores true.
		return myPrefs.GetBooleanPreferences(HUAWEI_MSG_SHOWED, false);
	}

	public static void setHuaweiMsgShowed(Context context,boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(HUAWEI_MSG_SHOWED, value);
	}

	public static void setUniversalAppName(Context context,String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The app name, support email and company name are plain strings, each defaulting to ""
		// when not yet saved.
		myPrefs.SetStringPreferences(Universal_App_Name, value);
	}

	public static String getUniversalAppName(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(Universal_App_Name, "");
	}

	public static void setAppSupportEmail(Context context,String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(AppSupportEmail, value);
	}

	public static String getAppSupportEmail(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(AppSupportEmail, "");
	}

	public static void setCompanyName(Context context,String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(AppCompanyName, value);
	}

	public static String getCompanyName(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetStringPreferences(AppCompanyName, "");
	}

	public static void setLastServiceConnectedDate(Context context,long date,String serviceType) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The key is the prefix with the service type appended, so "lastServiceConnectedDate" plus
		// "X" gives "lastServiceConnectedDateX". A null serviceType concatenates as "null".
		myPrefs.SetLongPreferences(lastServiceConnectedDate
				+ serviceType, date);
	}

	public static long getLastServiceConnectedDate(Context context,String serviceType) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns 0 for a service type that has never been recorded, and the type string must
		// match the one used when saving.
		return myPrefs.GetLongPreferences(lastServiceConnectedDate
				+ serviceType, 0);
	}

	public static String getFavoritesFolder(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default comes from a string resource, so it follows the app's resources when nothing
		// is saved. context.getString runs on every read, because Java evaluates the argument even
		// when a value is stored.
		return myPrefs.GetStringPreferences(FAVORITES_FOLDER,
				context.getString(R.string.zoolz_favorite_folder_name));
	}

	public static void setFavoritesFolder(Context context,String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(FAVORITES_FOLDER, value);
	}

	public static void setLastServiceNotificationShownDate(Context context,long date) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// This date defaults to 0 in its getter, unlike the full-space and special-offer dates,
		// which use -1.
		myPrefs.SetLongPreferences(lastServiceNotificationShownDate
				, date);
	}

	public static long getLastServiceNotificationShownDate(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(lastServiceNotificationShownDate
				, 0);
	}

	/**
	 * Keeps track of last time full space dialog was shown
	 * */
	public static void setLastFullSpaceDialogShownDate(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(lastFullSpaceDialogShownDate
				, value);
	}

	/**
	 * returns last time full space dialog was shown<br>
	 * return -1 if no value saved
	 * */
	public static long getLastFullSpaceDialogShownDate(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(lastFullSpaceDialogShownDate
				, -1);
	}

	/**
	 * Keeps track of last time special offer dialog was shown
	 * */
	public static void setLastSpecialOfferDialogShownDate(Context context,
														  long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(lastSpecialOfferDialogShownDate
				, value);
	}

	/**
	 * returns last time special offer dialog was shown<br>
	 * return -1 if no value saved
	 * */
	public static long getLastSpecialOfferDialogShownDate(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(lastSpecialOfferDialogShownDate
				, -1);
	}

	/**
	 * keeps track of whether the service notification was shown before
	 * */
	public static void setIsServiceNotificationShownBefore(Context context,
														   boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(IsServiceNotificationShownBefore
				, value);
	}

	public static boolean IsServiceNotificationShownBefore(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false, so the service notification counts as never shown until the setter
		// stores true.
		return myPrefs.GetBooleanPreferences(IsServiceNotificationShownBefore
				, false);
	}

	public static long getFavoritesSize(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The size is kept in bytes under "favoritesSizeInByte", with 0 when unset.
		return myPrefs.GetLongPreferences(FAVORITES_SIZE, 0);
	}

	public static void setFavoritesSize(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(FAVORITES_SIZE, value);
	}

	public static String getFavoritesPath(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The favorites path is a plain string under "favoritesPath". getFavoritesPath returns ""
		// when unset, separately from the folder name kept by getFavoritesFolder.
		return myPrefs.GetStringPreferences(FAVORITES_PATH, "");
	}

	public static void setFavoritesPath(Context context,String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(FAVORITES_PATH, value);
	}

	public static void setIsBackupJobSchedulerServiceRunning(Context context,
			boolean state) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The job-scheduler running state is stored under the key "BACKUP_JOB_STATUES", spelled as
		// stored.
		myPrefs.SetBooleanPreferences(BACKUP_JOB_STATUES, state);
	}

	public static boolean isBackupJobSchedulerServiceRunning(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(BACKUP_JOB_STATUES, false);
	}

	public static void setisDynamicOfferAvailable(Context context,boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(DYNAMIC_OFFER_AVAILABLE, value);
	}

	public static boolean isDynamicOfferAvailable(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(DYNAMIC_OFFER_AVAILABLE, false);
	}

	public static void setDynamicOfferTimePeriod(Context context,long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The offer's end is stored under DYNAMIC_OFFER_VALID_TILL. The getter returns -1 when
		// unset, a value no real epoch timestamp takes.
		myPrefs.SetLongPreferences(DYNAMIC_OFFER_VALID_TILL, value);
	}

	public static long getDynamicOfferTimePeriod(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences(DYNAMIC_OFFER_VALID_TILL, -1);
	}

	public static void setDynamicOfferLastShown(Context context,long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(DYNAMIC_OFFER_LAST_SHOWN, value);
	}

	public static long getDynamicOfferLastShown(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns -1 when the offer has never been marked as shown.
		return myPrefs.GetLongPreferences(DYNAMIC_OFFER_LAST_SHOWN, -1);
	}

	public static boolean getIsFirstTimeSelectAddServices(Context context){
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so the first-time add-services state holds until false is stored.
		return myPrefs.GetBooleanPreferences(IS_FIRST_TIME_SELECT_ADD_SERVICES, true);
	}

	public static void setIsFirstTimeSelectAddServices(Context context, boolean value){
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(IS_FIRST_TIME_SELECT_ADD_SERVICES, value);
	}

	public static boolean getIsFirstTimeSelectFace(Context context){
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true in the same way for the face selection, and is stored under the key
		// "getIsFirstTimeSelecetFace".
		return myPrefs.GetBooleanPreferences(IS_FIRST_TIME_SELECET_FACE, true);
	}

	public static void setIsFirstTimeSelectFace(Context context,boolean value){
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(IS_FIRST_TIME_SELECET_FACE, value);
	}

	public static boolean getIsAppInBackground(Context context){
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so before the first write the app is treated as being in the
		// background.
		return myPrefs.GetBooleanPreferences(IS_IN_BACKGROUND, true);
	}

	public static void setIsAppInBackground(Context context,boolean value){
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(IS_IN_BACKGROUND, value);
	}

	public static boolean wasShowOCRDialogBool(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to false until setShowOCRDialogBool stores true.
		return myPrefs.GetBooleanPreferences(ShowOCRDialogBool, false);
	}

	public static void setShowOCRDialogBool(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(ShowOCRDialogBool, value);
	}

	public static boolean isEnablePhotoTextSearch(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Photo text search is off by default.
		return myPrefs.GetBooleanPreferences(Enable_Photo_text_Search, false);
	}

	public static void setPhotoTextSearch(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(Enable_Photo_text_Search, value);
	}

	public static boolean isDownloadFavoritesEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The key constant is declared further down the class. Being a compile-time constant
		// string, it is inlined here, so the order of declarations does not matter.
		return myPrefs.GetBooleanPreferences(SharedPrefUtil.DnowloadFavoritesSettings,
				false);
	}

	public static void setDownloadFavoritesEnabled(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SharedPrefUtil.DnowloadFavoritesSettings, value);
	}

	/**
	 * This key is declared after the methods that use it, which Java permits for static constant
	 * fields.
	 */
	private static final String DnowloadFavoritesSettings = "Download_favorites_settings";

	public static void setIsShouldRunBackupWhenNewDeviceActive(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Stored under the literal "isShouldRunBackupWhenNewDeviceActive", read by
		// IsShouldRunBackupWhenNewDeviceActive with a false default.
		myPrefs.SetBooleanPreferences(SharedPrefUtil.isShouldRunBackupWhenNewDeviceActive, value);
	}

	private static final String isShouldRunBackupWhenNewDeviceActive = "isShouldRunBackupWhenNewDeviceActive";

	public static boolean IsShouldRunBackupWhenNewDeviceActive(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(SharedPrefUtil.isShouldRunBackupWhenNewDeviceActive, false);
	}

	public static void setNextMarker(Context context, String value) {
		// The server may send the literal text "null" as marker
		if (value.trim().equals("null")) {
			// Example: " null " trims to "null" and is saved as "". A null argument throws
			// NullPointerException at trim() before anything is written.
			value = "";
		}
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(mNextMarker, value);
	}

	public static String getNextMarker(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is a single space, not "", so an untouched store (" ") can be told apart
		// from a marker cleared to "" by setNextMarker.
		return myPrefs.GetStringPreferences(mNextMarker, " ");

	}

	public static void setLastCloseTime(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(LastCloseTime, value);
	}

	public static long getLastCloseTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns -1 when no close time has been saved.
		return myPrefs.GetLongPreferences(LastCloseTime, -1);
	}

	private static final String ExclusiveLimitedTime = "exclusiveLimitedTime";

	public static void setExclusiveLimitedTime(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(ExclusiveLimitedTime, value);
	}

	public static boolean showExclusiveLimitedTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so the exclusive limited-time item is shown until false is stored.
		return myPrefs.GetBooleanPreferences(ExclusiveLimitedTime, true);
	}

	public static void setPolarbackupCard(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Each promotional card has its own boolean key, and the getters default to true, so a
		// card shows until it is switched off.
		myPrefs.SetBooleanPreferences(PolarbackupCard, value);
	}

	public static boolean showPolarbackupCard(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(PolarbackupCard, true);
	}

	public static void setWhichPolarbackupOrGCloudCardClosed(Context context, String value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetStringPreferences(ClosedCard, value);
	}

	public static String getWhichPolarbackupOrGCloudCardClosed(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns a fixed card identifier string when nothing has been stored, so callers always
		// get a non-empty value from an untouched store.
		return myPrefs.GetStringPreferences(ClosedCard, "GCloud");
	}

	public static void setSeedersCard(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SeedersCard, value);
	}

	public static boolean showSeedersCard(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences(SeedersCard, true);
	}

	private static final String PolarbackupCardCurrentTime = "PolarbackupCardCurrentTime";
	private static final String SeedersCurrentTime = "SeedersCurrentTime";
	/**
	 * Three separate time keys: a general one and one per card. Each getter below defaults to the
	 * current time.
	 */
	private static final String currentTime = "currentTime";

	public static void setCurrentTime(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(currentTime, value);
	}

	public static long getCurrentTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is the moment of the call, so an elapsed-time check on an unset key yields
		// about zero.
		return myPrefs.GetLongPreferences(currentTime, System.currentTimeMillis());
	}

	public static void setPolarbackupCardCurrentTime(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(PolarbackupCardCurrentTime, value);
	}

	public static long getPolarbackupCardCurrentTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Follows the same now-as-default rule, for the per-card time.
		return myPrefs.GetLongPreferences(PolarbackupCardCurrentTime, System.currentTimeMillis());
	}

	public static void setSeedersCurrentTime(Context context, long value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetLongPreferences(SeedersCurrentTime, value);
	}

	public static long getSeedersCurrentTime(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Also defaults to now, so the three time keys behave alike when unset.
		return myPrefs.GetLongPreferences(SeedersCurrentTime, System.currentTimeMillis());
	}

	public static void saveDynamicOfferListSize(Context context, int size) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The dynamic offer list is stored as a count under "DynamicOfferSizeOfList" plus one
		// string per index.
		myPrefs.SetIntPreferences("DynamicOfferSizeOfList", size);
	}

	public static int getDynamicOfferListSize(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetIntPreferences("DynamicOfferSizeOfList", 0);
	}

	public static void saveDynamicOfferListObject(Context context, int position, String object) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The key is "DynamicOffer" plus the position; position 0 gives "DynamicOffer0". Saving a
		// smaller size later leaves higher-index entries in place.
		myPrefs.SetStringPreferences("DynamicOffer" + position, object);
	}

	public static String getDynamicOfferListObject(Context context, int position) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Returns null, not "", for a position never saved, so callers that loop up to
		// getDynamicOfferListSize must handle null.
		return myPrefs.GetStringPreferences("DynamicOffer" + position, null);
	}

	public static void saveIsBatteryOptimizationNotShowAgain(Context context, Boolean isNotShowAgain) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The "don't show again" choice for the battery optimisation prompt is stored under the
		// literal "notShowAgain", with false as the default.
		myPrefs.SetBooleanPreferences("notShowAgain", isNotShowAgain);
	}

	public static Boolean IsBatteryOptimizationNotShowAgain(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("notShowAgain", false);
	}

	public static void saveIsMustShowingEarnFreeSpace(Context context, Boolean isShowing) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Stored under the literal "showingEarnSpace" and read back by IsMustShowingEarnFreeSpace
		// with a false default.
		myPrefs.SetBooleanPreferences("showingEarnSpace", isShowing);
	}

	public static Boolean IsMustShowingEarnFreeSpace(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetBooleanPreferences("showingEarnSpace", false);
	}

	public static void saveTimeOfLastShowingAds(Context context, Long lastShowingTime) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The last ad display time is stored under "TimeOfLastShowingAds". Its getter returns 0
		// when unset.
		myPrefs.SetLongPreferences("TimeOfLastShowingAds", lastShowingTime);
	}

	public static Long getSaveTimeOfLastShowingAds(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		return myPrefs.GetLongPreferences("TimeOfLastShowingAds", 0);
	}

	public static void saveFCmToken(Context context, String FCmToken) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The token is stored under the key "fcm_token".
		myPrefs.SetStringPreferences(SharedPrefUtil.FireBaseToken, FCmToken);
	}

	public static String getFCmToken(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The default is null, so a caller must null-check before using the token.
		return myPrefs.GetStringPreferences(SharedPrefUtil.FireBaseToken,null);
	}

	private static final String CampaignMeasurementEnabled = "CampaignMeasurementEnabled";

	public static void setCampaignMeasurementEnabled(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SharedPrefUtil.CampaignMeasurementEnabled, value);
	}

	public static Boolean isCampaignMeasurementEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// Defaults to true, so campaign measurement counts as enabled until false is stored.
		return myPrefs.GetBooleanPreferences(SharedPrefUtil.CampaignMeasurementEnabled, true);
	}

	private static final String EnableLockScreen = "EnableLockScreen";

	public static void setEnableLockScreen(Context context, boolean value) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		myPrefs.SetBooleanPreferences(SharedPrefUtil.EnableLockScreen, value);
	}

	public static Boolean isLockScreenEnabled(Context context) {
		MySharedPreferences myPrefs = MySharedPreferences.getInstance(context);
		// The lock screen is off by default and only turns on after setEnableLockScreen(true).
		return myPrefs.GetBooleanPreferences(SharedPrefUtil.EnableLockScreen, false);
	}


}
