/*
 * Prepares the scan stage of a backup run: it measures how many items each data type holds and
 * decides which exported files need uploading. The constructor fixes six cache paths, one per data
 * type, all sharing one timestamp, and both counting and scanning go through them. setCount checks
 * permissions without prompting and fills arFileCount. scan asks each selected type whether its
 * data changed and queues a G9File for each changed type, reporting progress to the optional
 * listener. It then writes the queue to the STOREDB table in one bulk call.
 */
package com.obrono.Managers;

import SystemBackup.SettingsBackup;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.Nullable;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.HashMap;

import vcard.io.ContactBackUp;

public class ExportedDataScannerManager {

    /**
     * Per-type slots. setCount writes only indexes 0 (contacts), 1 (call log), 2 (SMS), 8
     * (calendars) and 10 (bookmarks).
     */
    public Long[] arFileSize = {0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
    public Integer[] arFileCount = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Set by setCount only when the contacts permission is granted; otherwise it keeps its earlier
     * value, 0 at first.
     */
    public int nContactEmailCount;
    private Context mContext;
    private UploadDataChangedListener mListener;
    private DataStorage mDataStorage;
    private G9SharedPreferences mSharedPreferences;
    /**
     * Created fresh by each scan call, and the scanX methods put into it, so they need scan to
     * have created it first. Keys are base64 file names, so a second file with the same name
     * replaces the first.
     */
    private HashMap<String, G9File> mMapPendingFiles;
    // Temp Files
    private String mPathContactFile = "";
    private String mPathSmsFile = "";
    private String mPathFileCallLog = "";
    private String mPathFileBookmarks = "";
    private String mPathFileSettings = "";
    private String mPathFileCalendars = "";
    private G9Log oG9Log;

    /**
     * The cache paths are fixed here once, so every scan and count through this instance uses the
     * same six paths.
     */
    public ExportedDataScannerManager(Context mContext, @Nullable UploadDataChangedListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
        mDataStorage = new DataStorage(this.mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(this.mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        createTempFiles();
    }

    public ExportedDataScannerManager(Context mContext) {
        this(mContext, null);
    }

    /**
     * One timestamp is taken first and passed to every getFolderTypeCacheDir call, so all six
     * paths carry the same timestamp.
     */
    private void createTempFiles() {
        long timeSpan = GSUtilities.sGetCurrentTimeStamp();
        mPathContactFile = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.Contacts, timeSpan).getPath();
        mPathSmsFile = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.SMS, timeSpan).getPath();
        mPathFileCallLog = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.CallLog, timeSpan).getPath();
        mPathFileCalendars = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.Calendars, timeSpan).getPath();
        mPathFileBookmarks = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.BookMark, timeSpan).getPath();
        mPathFileSettings = CacheUtil.getFolderTypeCacheDir(mContext, Enumeration.FolderType.Settings, timeSpan).getPath();
    }

    /**
     * Counts the exported data types without requesting missing permissions.
     *
     * @return whether each checked permission is granted
     */
    public HashMap<PermissionsUtil.GPermissions, Boolean> setCount() {
        HashMap<PermissionsUtil.GPermissions, Boolean> mExportedDataPermission = new HashMap<>();
        oG9Log.Log("SDCardManager::vCalculateExportedData:: Start");

        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Contacts");
        // mContext must be a BaseActivity here, or the cast throws ClassCastException. A new
        // PermissionsUtil replaces whatever the activity held.
        BaseActivity baseActivity = (BaseActivity) mContext;
        baseActivity.permissionsUtil = new PermissionsUtil(mContext);
        if (baseActivity.permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName())) {
            // Count mode: the exporter runs with its first argument true and no listener, and its
            // contact count goes to slot 0.
            ContactBackUp oContact = countContacts();
            arFileCount[0] = oContact.nContactsCount;
            // calculate email count
            nContactEmailCount = oContact.GetEmailsCount(mContext);
            mExportedDataPermission.put(PermissionsUtil.GPermissions.CONTACTS_PERMISSION, true);
        } else {
            mExportedDataPermission.put(PermissionsUtil.GPermissions.CONTACTS_PERMISSION, false);
            oG9Log.Log("Contacts CallLog ::::: Permission Denied");
        }
        oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating BookMarks");
        // Bookmarks are counted without a permission check and add no entry to the returned map;
        // slot 10 takes nBrowserCount from the object countSetting returns.
        SettingsBackup oSettings = countSetting();
        arFileCount[10] = oSettings.nBrowserCount;

        if (baseActivity.permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CALENDAR_PERMISSION.getPerName())) {
            oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating Calendars");
            ContactBackUp oContactCalendars = countCalendars();
            arFileCount[8] = oContactCalendars.calendarsCount;
            mExportedDataPermission.put(PermissionsUtil.GPermissions.CALENDAR_PERMISSION, true);
        } else {
            mExportedDataPermission.put(PermissionsUtil.GPermissions.CALENDAR_PERMISSION, false);
            oG9Log.Log("Calendar CallLog ::::: Permission Denied");
        }
        // SMS and call log are counted only on a device with an IMEI code. Without one, the
        // returned map has no SMS or call-log key, so a get for those permissions returns null
        // rather than false.
        final boolean deviceHasIMEICode = GSUtilities.bDeviceHasIMEICode(mContext.getApplicationContext());
        if (deviceHasIMEICode) {
            if (baseActivity.permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.SMS_PERMISSION.getPerName())) {
                oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating SMS");
                ContactBackUp oContactSMS = countSms();
                arFileCount[2] = oContactSMS.nCountSMS;
                mExportedDataPermission.put(PermissionsUtil.GPermissions.SMS_PERMISSION, true);
            } else {
                mExportedDataPermission.put(PermissionsUtil.GPermissions.SMS_PERMISSION, false);
                oG9Log.Log("SMS CallLog ::::: Permission Denied");
            }
            if (baseActivity.permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil
                    .GPermissions.CALL_LOG_PERMISSION.getPerName())) {
                oG9Log.Log("SDCardManager::vCalculateFileCounts:: Calculating CallLog");
                ContactBackUp oContactCallLog = countCalls();
                arFileCount[1] = oContactCallLog.nCountLog;
                mExportedDataPermission.put(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION, true);
            } else {
                mExportedDataPermission.put(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION, false);
                oG9Log.Log("Calculating CallLog ::::: Permission Denied");
            }
        }
        oG9Log.Log("SDCardManager::vCalculateExportedData:: End ");
        // Example: contacts granted, calendar denied and no IMEI code give a map of two entries,
        // CONTACTS_PERMISSION true and CALENDAR_PERMISSION false.
        return mExportedDataPermission;
    }

    private void showPermissionNotification(PermissionsUtil.GPermissions CALL_LOG_PERMISSION) {

    }

    /**
     * The four flags carry the caller's permission results, and a type whose flag is false is
     * skipped. Bookmarks and settings are scanned on every call, subject only to their own
     * selection and service checks.
     */
    public void scan(boolean isReadContactsPermissionGranted, boolean isReadCallLogPermissionGranted, boolean isReadCalendarsPermissionGranted, boolean isReadSMSPermissionGranted) {
        // The three preference flags are reset first so one set in an earlier run does not carry
        // over. Each is set to true only when its scan throws a SecurityException in this run;
        // calendars have no such flag and no try.
        mSharedPreferences.setPreferences("isReadContactsPermissionGranted", false);
        mSharedPreferences.setPreferences("isReadSMSPermissionGranted", false);
        mSharedPreferences.setPreferences("isReadCallLogPermissionGranted", false);

        mMapPendingFiles = new HashMap<>();

        if (isReadContactsPermissionGranted) {
            try {
                scanContacts();
            } catch (SecurityException e) {
                mSharedPreferences.setPreferences("isReadContactsPermissionGranted", true);
            }
        }

        if (isReadSMSPermissionGranted) {
            try {
                scanSMS();
            } catch (SecurityException e) {
                mSharedPreferences.setPreferences("isReadSMSPermissionGranted", true);
            }
        }

        if (isReadCallLogPermissionGranted) {
            try {
                scanCallLogs();
            } catch (SecurityException e) {
                mSharedPreferences.setPreferences("isReadCallLogPermissionGranted", true);
            }
        }
        if (isReadCalendarsPermissionGranted) {
            scanCalendars();
        }
        scanBookmarks();
        scanSetting();

        // The bulk add into STOREDB happens once, after all six types, and only while the service
        // runs; the map is then cleared. If the service has stopped, the queued files are not
        // stored.
        if (BackupService.isServiceRunning() && (mMapPendingFiles != null && !mMapPendingFiles.isEmpty())) {
            mDataStorage.openDBConnection().bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
            mMapPendingFiles.clear();
        }
    }

    /**
     * Pattern shared by the scanX methods: run only when the type is selected and the service
     * runs, send SCANNING, then queue the file and send SCANNER_FINISHED when data changed, or
     * send NO_BACKUP_CHANGE. The listener may be null and is checked before each call.
     */
    private void scanContacts() throws SecurityException {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Contacts)
                && BackupService.isServiceRunning()) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Contacts, BackupStatus.SCANNING);
            ContactBackUp oContactBackUp = new ContactBackUp(mContext, mPathContactFile);
            if (oContactBackUp.contactsChanged()) {
                G9File g9File = G9File.getExportedG9File(mContext, mPathContactFile);
                mMapPendingFiles.put(g9File.getFileNameBase64(), g9File);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Contacts, BackupStatus.SCANNER_FINISHED);
            } else {
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Contacts, BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * Used by setCount; it passes true where ExportedDataManager passes false, and passes no
     * listener, so nothing is reported while counting.
     */
    private ContactBackUp countContacts() {
        return new ContactBackUp(mContext, mPathContactFile).vExportContact(true, null);
    }

    private void scanSMS() throws SecurityException {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.SMS)
                && BackupService.isServiceRunning()) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SMS, BackupStatus.SCANNING);
            ContactBackUp oContactBackUp = new ContactBackUp(mContext, mPathSmsFile);
            if (oContactBackUp.smsChanged()) {
                G9File g9File = G9File.getExportedG9File(mContext, mPathSmsFile);
                mMapPendingFiles.put(g9File.getFileNameBase64(), g9File);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SMS, BackupStatus.SCANNER_FINISHED);
            } else {
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SMS, BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * Count-mode SMS export on the SMS cache path; setCount reads nCountSMS from the result.
     */
    private ContactBackUp countSms() {
        return new ContactBackUp(mContext, mPathSmsFile).vExportSMS(true, null);
    }

    private void scanCallLogs() throws SecurityException {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.CallLog)
                && BackupService.isServiceRunning()) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.CallLog, BackupStatus.SCANNING);
            // The call-log cursor is read here rather than inside ContactBackUp, then handed to
            // callLogsChanged.
            Cursor oCursorLOG = new CursorToMessage(mContext).getCallLogItemsToSync(-1);
            ContactBackUp oContactBackUp = new ContactBackUp(mContext, mPathFileCallLog);
            // A null or empty cursor counts as no change, and short-circuit evaluation keeps
            // callLogsChanged from being called in that case.
            if (oCursorLOG != null && (oCursorLOG.getCount() > 0 && oContactBackUp.callLogsChanged(oCursorLOG))) {
                G9File g9File = G9File.getExportedG9File(mContext, mPathFileCallLog);
                mMapPendingFiles.put(g9File.getFileNameBase64(), g9File);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.CallLog, BackupStatus.SCANNER_FINISHED);
            } else {
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.CallLog, BackupStatus.NO_BACKUP_CHANGE);
            }
            // Closed after either branch, once the change decision is made.
            if (oCursorLOG != null)
                oCursorLOG.close();
        }
    }

    /**
     * Count-mode call-log export; setCount reads nCountLog from the result.
     */
    private ContactBackUp countCalls() {
        return new ContactBackUp(mContext, mPathFileCallLog).exportCallLog(true, null);
    }

    /**
     * Unlike the contacts, SMS and call-log scans, this one declares no SecurityException, and
     * scan calls it outside a try.
     */
    private void scanCalendars() {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Calendars)
                && BackupService.isServiceRunning()) {

            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Calendars, BackupStatus.SCANNING);
            ContactBackUp oContactBackUp = new ContactBackUp(mContext, mPathFileCalendars);
            if (oContactBackUp.calendarChanged()) {
                G9File g9File = G9File.getExportedG9File(mContext, mPathFileCalendars);
                mMapPendingFiles.put(g9File.getFileNameBase64(), g9File);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Calendars, BackupStatus.SCANNER_FINISHED);
            } else {
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Calendars, BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * Count-mode calendar export; setCount reads calendarsCount from the result.
     */
    private ContactBackUp countCalendars() {
        return new ContactBackUp(mContext, mPathFileCalendars).exportCalender(true, null);
    }

    /**
     * Settings and bookmarks use SettingsBackup instead of ContactBackUp, with settingsChanged and
     * browserDataChanged as their change tests.
     */
    private void scanSetting() {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Settings)
                && BackupService.isServiceRunning()) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Settings, BackupStatus.SCANNING);
            SettingsBackup oSettingsNew = new SettingsBackup(mContext, mPathFileSettings);
            if (oSettingsNew.settingsChanged()) {
                G9File g9File = G9File.getExportedG9File(mContext, mPathFileSettings);
                mMapPendingFiles.put(g9File.getFileNameBase64(), g9File);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Settings, BackupStatus.SCANNER_FINISHED);
            } else {
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.Settings, BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * setCount reads nBrowserCount from the object this returns.
     */
    private SettingsBackup countSetting() {
        return new SettingsBackup(mContext, mPathFileSettings).exportSettings(true, null);
    }

    private void scanBookmarks() {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.BookMark)
                && BackupService.isServiceRunning()) {
            if (mListener != null)
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.BookMark, BackupStatus.SCANNING);
            SettingsBackup oBookmarkBackup = new SettingsBackup(mContext, mPathFileBookmarks);
            if (oBookmarkBackup.browserDataChanged()) {
                G9File g9File = G9File.getExportedG9File(mContext, mPathFileBookmarks);
                mMapPendingFiles.put(g9File.getFileNameBase64(), g9File);
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.BookMark, BackupStatus.SCANNER_FINISHED);
            } else {
                if (mListener != null)
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.BookMark, BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * Bookmark counterpart to countSetting: the browser export on the bookmarks path, in count
     * mode and with no listener.
     */
    private SettingsBackup countBookmarks() {
        return new SettingsBackup(mContext, mPathFileBookmarks).vExportBrowser(true, null);
    }
}
