/*
 * Scans the backup folders of the smart apps selected in storage, splitting readable files into
 * ones already uploaded with the same MD5 and new or changed ones that are bulk-added to the store
 * table. scan drives the work: for each selected package it resets the shared mPackageName,
 * mAppName and mPackageSize fields, walks each existing backup path with scanSelectedSmartPackage,
 * and records the package's byte total. setMapUploadedFile must be called before scan, since the
 * walk looks up every readable file in that map. setCount is a separate pass that only totals each
 * app's readable file sizes into the SmartApp objects, without database writes. Progress goes to
 * the listener as backup-status changes, and scan stops early once BackupService is no longer
 * running.
 */
package com.obrono.Managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.Entity.SmartApp;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.StorageUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class SmartAppsScannerManager {

    private Context mContext;

    /**
     * Receives SmartApps status changes; scan reports to it whenever any smart app is selected, so
     * scan needs it non-null.
     */
    private UploadDataChangedListener mListener;

    /**
     * current package and app name, the scanner is busy with
     */
    private String mPackageName, mAppName;

    /**
     * Root of internal storage; a backup path that starts with this prefix is scanned as internal,
     * e.g. with root /a the path /a/b is internal and /c/b is not.
     */
    private String mPathInternalSdCard;

    private DataStorage mDataStorage;


    /**
     * External storage root; it is passed into every G9File, and in setCount a directory whose
     * absolute path equals it is not descended into.
     */
    private String mPathExternalSdCard;

    /**
     * mMapPendingFiles : HashMap<String, G9File>
     * New or changed files found by the scan that still need to be uploaded
     */
    private HashMap<String, G9File> mMapPendingFiles;

    /**
     * mMapUploadedFile : HashMap<String, G9File>
     * Map of Previous uploaded files
     */
    private HashMap<String, G9File> mMapUploadedFile;

    /**
     * MyApps_packages_sizes : package name mapped to its scanned size
     */
    private HashMap<String, String> MyApps_packages_sizes;

    private G9Log mLog;

    /**
     * Running byte total of the package being scanned; scan zeroes it per package and
     * scanSelectedSmartPackage adds the length of each readable, non-hidden file whether it is
     * pending or already uploaded.
     */
    private long mPackageSize;

    public SmartAppsScannerManager(Context context) {
        this(context, null);
    }

    /**
     * Opens the database connection and resolves both storage roots once, so every later scan and
     * count uses the same roots.
     */
    public SmartAppsScannerManager(Context context, @Nullable UploadDataChangedListener listener) {
        mContext = context;
        mListener = listener;
        mDataStorage = new DataStorage(mContext).openDBConnection();
        mPathInternalSdCard = StorageUtil.getInternalSdcardPath();
        mPathExternalSdCard = StorageUtil.getExternalSdcardPath();
        mLog = new G9Log();
        mLog.prepareLogSession(this.getClass());
    }

    /**
     * @param hashMap the map of uploaded files
     */
    public void setMapUploadedFile(HashMap<String, G9File> hashMap) {
        // Kept by reference; scanSelectedSmartPackage looks files up in it by their Base64 name
        // key, so it must be set before scan.
        this.mMapUploadedFile = hashMap;
    }


    /**
     * scan : this method is the main logic of the SmartApps scanner manager
     * which scans the backup paths of the selected smart apps and adds new or changed files in db
     */
    public void scan() {

        // A fresh pending map per scan, keyed by Base64 file name, so a name found twice in one
        // scan keeps only its last G9File.
        mMapPendingFiles = new HashMap<>();
        Boolean bJobsContainseSmartAppData = false;
        HashMap<String, SmartApp> mapSmartAppsSelected = mDataStorage.mapReadSmartAppsSelectedList();
        // With no smart app selected nothing is reported to the listener and nothing is written.
        if (mapSmartAppsSelected.isEmpty() == false) {
            bJobsContainseSmartAppData = true;
        }

        if (bJobsContainseSmartAppData) {
            mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SmartApps, BackupStatus.SCANNING);

            // The sizes map is rebuilt per scan and written in full after each package, so storage
            // holds the sizes of every package finished so far even if the loop stops early.
            MyApps_packages_sizes = new HashMap<>();
            for (String packageName : mapSmartAppsSelected.keySet()) {
                mPackageSize = 0;
                // Stops before the next package once the backup service is no longer running; the
                // finishing status and bulk write below are then skipped as well.
                if (!BackupService.isServiceRunning())
                    break;
                SmartApp app = mapSmartAppsSelected.get(packageName);
                ArrayList<String> alPackagePaths = app.getBackupPaths();
                mPackageName = packageName;
                mAppName = app.getName();
                for (String path : alPackagePaths) {
                    File fPath = new File(path);
                    if (fPath.exists()) {
                        // The path prefix alone decides internal versus external storage for every
                        // file found under this path.
                        boolean bIsInternal = path.startsWith(mPathInternalSdCard);
                        scanSelectedSmartPackage(packageName, path, bIsInternal);
                    }
                }
                // The size is stored as a decimal string, e.g. 350 bytes becomes "350".
                MyApps_packages_sizes.put(mPackageName, String.valueOf(mPackageSize));
                mDataStorage.writeSmartAppsPackagesSizes(MyApps_packages_sizes);
            }

            // Only a scan whose service is still running gets the finish status and the database
            // write; otherwise the pending files are not written.
            if (BackupService.isServiceRunning()) {
                mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SmartApps, BackupStatus.SCANNER_FINISHED);
                if (mMapPendingFiles != null && !mMapPendingFiles.isEmpty()) {
                    // Pending files go to the store table in one bulk call and the map is cleared;
                    // with none, the listener hears NO_BACKUP_CHANGE right after SCANNER_FINISHED.
                    mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
                    mMapPendingFiles.clear();
                } else
                    mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SmartApps, BackupStatus.NO_BACKUP_CHANGE);
            }
        }
    }

    /**
     * scanSelectedSmartPackage : scan the selected folders to backup of selected package
     *
     * @param sPackageName       : packageName
     * @param sBackup            : sBackup
     * @param bIsInternalSdcard :bIsInternalSdcard
     */
    private void scanSelectedSmartPackage(String sPackageName, String sBackup, boolean bIsInternalSdcard) {
        // Iterative depth-first walk: the stack holds directories still to list, and the do-while
        // lists sBackup itself before the stack is ever checked.
        Stack<String> DirStack = new Stack<>();
        String sDirectoryPath = sBackup;
        do {
            if (DirStack.size() > 0) {
                sDirectoryPath = DirStack.pop();
            }
            File f = new File(sDirectoryPath);
            String[] arrfFolders;
            try {
                // list returns null for a path that is not a readable directory, and such a path
                // contributes nothing.
                arrfFolders = f.list();
                if (arrfFolders != null && arrfFolders.length != 0) {
                    for (String s : arrfFolders) {
                        File fGeneric = new File(f, s);
                        // Ends the listing of this directory when the service stops; directories
                        // already pushed are still popped by the outer loop.
                        if (!BackupService.isServiceRunning())
                            break;
                        // Entries whose names start with a dot are skipped, so hidden folders are
                        // never descended into and hidden files never queued.
                        if (fGeneric != null && !fGeneric.getName().startsWith(".")) {
                            if (fGeneric.isDirectory())
                                DirStack.push(fGeneric.getAbsolutePath());
                            else {
                                if (fGeneric.canRead()) {
                                    // Each readable file becomes a G9File tagged with the current
                                    // app name and package, then marked processed, stamped with
                                    // this device's id and typed as SmartApps.
                                    G9File oG9File = new G9File(fGeneric, mAppName, sPackageName, false, fGeneric.length(), 3, bIsInternalSdcard, mPathInternalSdCard, mPathExternalSdCard);
                                    oG9File.setIsProcessed(true);
                                    oG9File.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));
                                    oG9File.setLocation("");
                                    oG9File.setFileType(Enumeration.FolderType.SmartApps.ordinal());
                                    // Already uploaded means the same Base64 name key and an equal
                                    // MD5; e.g. a file whose content changed keeps its key but
                                    // gets a new MD5, so it goes to pending.
                                    if (mMapUploadedFile.containsKey(oG9File.getFileNameBase64()) && mMapUploadedFile.get(oG9File.getFileNameBase64()).getFileMD5().equals(oG9File.getFileMD5())) {
                                        // if is equal then don't upload it just set status of uploaded
                                        mDataStorage.vDeleteItem(oG9File, DataBaseHandler.TableType.UPLOADEDFILES);
                                        // The uploaded row is replaced by delete then add,
                                        // refreshing it without queueing an upload.
                                        mDataStorage.vAddItem(oG9File, DataBaseHandler.TableType.UPLOADEDFILES, -99);
                                        mPackageSize += oG9File.length();
                                    } else {
                                        mMapPendingFiles.put(oG9File.getFileNameBase64(), oG9File);
                                        mPackageSize += oG9File.length();
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while listing one directory is logged and the walk goes on with the
                // next stacked directory.
                mLog.Log("SDCardManager :: scanSelectedSmartPackage :: error in scaning packages");
                mLog.Log("SDCardManager :: scanSelectedSmartPackage :: " + e.getMessage());
            }
        } while (!DirStack.empty());
    }

    /**
     * Updates each app's package size via scanSmartAppsFilesCount and returns the same map;
     * putting a value under an existing key is not a structural change, so the key-set iteration
     * is not disturbed.
     */
    public HashMap<String, SmartApp> setCount(HashMap<String, SmartApp> SmartApps) {
        for (String packageName : SmartApps.keySet()) {
            SmartApp app = SmartApps.get(packageName);
            app = scanSmartAppsFilesCount(packageName, app);
            SmartApps.put(packageName, app);
        }
        return SmartApps;
    }

    private SmartApp scanSmartAppsFilesCount(String packageName, SmartApp smartApp) {
        // One stack serves all backup paths; it is empty whenever the do-while for a path ends, so
        // entries from different paths never mix.
        Stack<String> DirStack = new Stack<>();

        long filesCount = 0;
        long filesSize = 0;

        // Only existing backup paths are walked; unlike scan, hidden entries are counted and the
        // backup service state is not checked.
        for (String sDirectoryPath : smartApp.getBackupPaths()) {
            File f = new File(sDirectoryPath);
            if (f.exists()) {
                do {
                    if (DirStack.size() > 0) {
                        sDirectoryPath = DirStack.pop();
                    }
                    f = new File(sDirectoryPath);
                    String[] arrfFolders = f.list();
                    if (arrfFolders != null && arrfFolders.length != 0) {
                        for (String s : arrfFolders) {
                            File fGeneric = new File(f, s);
                            if (fGeneric.isDirectory()) {
                                // The external storage root itself is never descended into, even
                                // when it lies under a backup path.
                                if (!fGeneric.getAbsolutePath().equals(mPathExternalSdCard))
                                    DirStack.push(fGeneric.getAbsolutePath());
                            } else {
                                if (fGeneric.exists() && fGeneric.canRead()) {
                                    // Every readable file adds its length, e.g. files of 100 and
                                    // 250 bytes give a package size of 350.
                                    filesSize += fGeneric.length();
                                    filesCount++;
                                }
                            }
                        }
                    }
                } while (!DirStack.empty());
            }
        }
        smartApp.setPackageSize(filesSize);

        return smartApp;
    }
}
