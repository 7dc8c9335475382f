/*
 * Scans the device for data to back up, splitting the work between the calling thread and one
 * background thread. initializeScanner must succeed before scan, because it opens the database,
 * clears the upload store, creates the four scanners and gives three of them the map of uploaded
 * files. scan runs the media scanner on the caller while the background thread runs the apps,
 * exported data and smart apps scanners in turn, and it returns only after both are done. The
 * exported data scanner receives the four permission checks so it can skip data it cannot read.
 */
package com.obrono.Managers;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.HashMap;

public class ScannerManager {

    private AppsScannerManager mAppsScanner;
    private SmartAppsScannerManager mSmartAppsScanner;
    private Context mContext;
    private MediaScannerManager mMediaScannerManager;
    private DataStorage mDataStorage;
    private G9Log mLog;
    private UploadDataChangedListener mListener;
    private Thread mThreadExportedData;
    private PermissionsUtil permissionsUtil;
    private ExportedDataScannerManager mExportedScanner;


    public ScannerManager(Context context, UploadDataChangedListener listener) {
        this.mContext = context;
        permissionsUtil = new PermissionsUtil(mContext);
        mDataStorage = new DataStorage(context);
        mLog = new G9Log().prepareLogSession(getClass());
        mListener = listener;
    }


    /* this methode to check if external storage availible and databaseConnection to clean upload tabe
	* in addition to instaniate the others scanner classes
	* */
    public boolean initializeScanner() {
        // Without mounted external storage a MEDIA_NOT_MOUNTED status is broadcast, the scanners
        // are not created, and false is returned.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.MEDIA_NOT_MOUNTED);
            return false;
        } else {
            mDataStorage.openDBConnection();
            mDataStorage.cleanUploadStore();
            mAppsScanner = new AppsScannerManager(mContext, mListener);
            mExportedScanner = new ExportedDataScannerManager(mContext, mListener);
            mSmartAppsScanner = new SmartAppsScannerManager(mContext, mListener);
            mMediaScannerManager = new MediaScannerManager(mContext, mListener);
            try {
                // The apps, smart apps and media scanners share one uploaded-file map; the
                // exported data scanner gets none. If reading fails, no map is set and the method
                // returns false.
                HashMap<String, G9File> mapUploadedFile = mDataStorage.vReadDataBase();
                mAppsScanner.setMapUploadedFile(mapUploadedFile);
                mSmartAppsScanner.setMapUploadedFile(mapUploadedFile);
                mMediaScannerManager.setMapUploadedFile(mapUploadedFile);
                mLog.Log("ScannerManager:alGetFilesRecursiveInDirectory : UploadedFiles=" + mapUploadedFile.size());
            } catch (CustomExceptions e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }


    /**
     * Counts only the selected folder types among SMS, CallLog, Calendars, BookMark, Settings and
     * SmartApps; for example, selecting SMS and CallLog plus one type outside that list gives 2.
     */
    public int getTotalItemsToBeScannedCount() {
        int totalItemsToScann = 0;
        for (Enumeration.FolderType folder : BackUpManager.getFolderTypeSelected(mContext)) {
            switch (folder) {
                case SMS:
                case CallLog:
                case Calendars:
                case BookMark:
                case Settings:
                case SmartApps:
                    totalItemsToScann++;
                    break;
            }
        }
        return totalItemsToScann;
    }

    public void scan() {
        // The scanning flag is set here; nothing in this method clears it.
        SharedPrefUtil.setScanningFiles(mContext, true);
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.SCANNER_STARTED);
        startOtherDataScanner();
        // The media scan runs on the calling thread while the background thread is working.
        mMediaScannerManager.scan();
        // Polls every 500 ms until the background thread ends, so scan blocks until both halves
        // have finished.
        while (mThreadExportedData.isAlive()) {
            SystemClock.sleep(500);
        }
    }

    private void startOtherDataScanner() {
        mThreadExportedData = new Thread() {
            @Override
            public void run() {
                mAppsScanner.scan();
                // Permissions are only checked, never requested, so a denied permission just makes
                // the exported data scanner skip that data type.
                boolean canReadContact = checkPermission(PermissionsUtil.GPermissions.CONTACTS_PERMISSION);
                boolean canReadCallLog = checkPermission(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION);
                boolean canReadCalendar = checkPermission(PermissionsUtil.GPermissions.CALENDAR_PERMISSION);
                boolean canReadSms = checkPermission(PermissionsUtil.GPermissions.SMS_PERMISSION);

                mExportedScanner.scan(canReadContact,canReadCallLog,canReadCalendar,canReadSms);
                mSmartAppsScanner.scan();
            }
        };
        mThreadExportedData.start();
    }
    private boolean checkPermission(PermissionsUtil.GPermissions gPermission){
       return  permissionsUtil.checkPermissionWithOutRequest(gPermission.getPerName());

    }


}
