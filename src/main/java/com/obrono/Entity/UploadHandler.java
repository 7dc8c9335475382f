/*
 * Runs one backup pass: it reads the store of pending files that a scan fills, signs in, and sends
 * each file to the server, either in fixed-size chunks or, for app data files, in batches of small
 * files, and then finishes by uploading local databases and carrying out deletions. startBackUp is
 * the entry point. It calls handleStartBackup, which scans and then calls startUpload, and a
 * finally block calls handleFinallyBackup and vKillUploadService to release the wake lock.
 * Progress per folder type is kept in mapUploadedFiles and pushed to the UI through throttled
 * broadcasts. Pending and uploaded counters are copied into shared preferences. The result of
 * every upload step is passed on through oUploadManager.eMessage, which later steps read to choose
 * retries, notifications and dashboard updates.
 */
package com.obrono.Entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.gallavio.storage.CustomExceptions;
import com.obrono.GService.BackupService;
import com.obrono.GService.LocationUpdateIntentService;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.CacheManager;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.ExportedDataManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.ScannerManager;
import com.obrono.Managers.UploadManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.MediaScanner;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.subscribtion.PurchaseCheck;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.CancelUploadFilesEvent;
import com.obrono.timeline.LocationSetEvent;
import com.obrono.timeline.LocationStopEvent;
import com.stericson.RootTools.RootTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.io.FileUtils;

/**
 * The constructor passes this instance as the listener to UploadManager, ExportedDataManager and,
 * in handleStartBackup, ScannerManager. The On... overrides near the end are the only shown
 * methods that write per-type progress into mapUploadedFiles from outside startUpload.
 */
public class UploadHandler implements UploadDataChangedListener {
    /**
     * Size in bytes of one chunk in a chunked upload. The offset sent is MAX_BUFFER_SIZE times the
     * chunk order, and getNumberOfIteration divides a server offset by it. For a 12,000,000 byte
     * file stored as three chunks, the offsets are 0, 5,242,880 and 10,485,760, and the last chunk
     * is 12,000,000 - 10,485,760 = 1,514,240 bytes.
     */
    private static final long MAX_BUFFER_SIZE = 5242880L;
    /**
     * Batch count limit. The check is size() < 50 before each add, so a batch holds at most 50 app
     * files.
     */
    private static final int MAX_FILES_SET_COUNT_PER_CHUNK = 50;
    /**
     * Batch byte limit. A file joins a batch only while the running total plus its length stays
     * below this value. A single app file of 2,097,152 bytes or more never fits, even in an empty
     * batch, so it falls through to the chunked upload in startUpload.
     */
    private static final long MAX_FILES_SET_SIZE_PER_CHUNK = 2097152L;
    private final String TAG = "UploadHandler";
    public static final String UPDATE_UI_BROADCAST_ACTION = "com.obrono.gcloudbackup.UpdateUI";

    private Context mContext;
    /**
     * Running byte total of the app files in totalfilesCountToUpload. CheckAfterUploadSet sets it
     * back to 0 after every batch request, so a fit check made right after a flush compares
     * against an empty batch.
     */
    private long totalFilesSizeToUpload;
    private static boolean bDoInstantUpload = false;
    public static boolean bterminateInstantUpload = false;
    /**
     * Set to 1 when the file that closes a batch was added to that batch, and to 0 when the batch
     * is sent before the current file is added. CheckPackageFinished adds it to nStartIndex to
     * find the first file after the batch.
     */
    public int fileIndex = 0;
    /**
     * Index of the last file of the batch just sent, worked out in CheckPackageFinished as
     * nStartIndex or nStartIndex - 1 depending on fileIndex. It is compared with the last index of
     * mPendingFilesList.
     */
    public int FileIndexPreviosAdd = 0;

    /**
     * Maps a package name to a detail list laid out as handleNewApp builds it: index 0 app name, 1
     * package size, 2 "true" while the package is uploading and "false" once it has finished, 3
     * whether its icon was uploaded. numOfAppsAndAppFiles treats index 2 equal to "false" as an
     * app already backed up.
     */
    private HashMap<String, ArrayList<String>> myApps;
    /**
     * Count of files uploaded in this run per folder type. startUpload sets each selected type to
     * 0 before the loop, and the success path adds one per finished non-exported file.
     */
    private HashMap<Enumeration.FolderType, Integer> mNumberOfUploadedFiles;

    /**
     * Smart apps known to storage, keyed by package. startUpload loads it. An entry is added the
     * first time a smart app file of a new package is sent, and its corrupted flag is cleared when
     * the package's last file succeeds.
     */
    private HashMap<String, UploadedSmartApp> mapUploadedSmartApps;

    /**
     * Detail list of the app package being uploaded now. handleNewApp replaces it for each new
     * package. When the package finishes, index 2 is set to "false" and the list is stored back
     * into myApps under that package.
     */
    private ArrayList<String> AppsDetails = new ArrayList<String>();
    /**
     * Starts true. startUpload calls handleNewApp only while it is true, handleNewApp clears it,
     * and the checks after each file set it again when the next file belongs to another package or
     * the list ends.
     */
    private boolean isNewPackage = true;
    /**
     * Byte counter passed to UploadManager.uploadBulkOfFiles. It is set to 0 at the start of every
     * package and after each batch that ends a package, so it covers one package at a time.
     */
    private AtomicLong currentAppUploadedSize = new AtomicLong(0);
    /**
     * Package names of the list neighbours of the current app file. They are reassigned only when
     * that neighbour exists, so at the first or last index they keep older values. The batching
     * conditions test nStartIndex == 0 and the last index first for that reason.
     */
    private String previousPckg = "", nextPckg = "";// indicate Package value
    /**
     * Despite its name, the list of app files in the batch now being built, not a count.
     * CheckAfterUploadSet empties it after each request and may refill it with failed files for a
     * resend.
     */
    private ArrayList<G9File> totalfilesCountToUpload;

    /**
     * Prefix of app private data folders, used by AllowDeleteApp to list a package's files.
     */
    private final String sDataPath = "/data/data/";
    /**
     * Package name to size text for app packages, read once per startUpload. Long.parseLong reads
     * it for progress updates, so a package missing here throws there, and startUpload's outer
     * catch then records GeneralError.
     */
    private HashMap<String, String> packagesSizes;

    /**
     * Package name to size text for smart apps, copied into each new UploadedSmartApp entry.
     */
    private HashMap<String, String> SmartApps_packagesSizes;
    /**
     * Both counters only grow inside numOfAppsAndAppFiles and numOfSmartAppsFiles, and startUpload
     * resets them before recounting. They turn the pending count into one item per package: a
     * store of 10 photos plus 40 files from 3 packages gives 50 - 40 + 3 = 13 pending items.
     */
    private int mPendingAppsFilesCounts = 0;
    private int mPendingAppsCounts = 0;
    /**
     * Set when an app data file is sent by chunks. doFinalizeBackup then uploads the app databases
     * and clears it, and the smart app flag below works the same way for the smart app databases.
     */
    private boolean isUploadContainingAppFile;
    private boolean isUploadContainingSmartAppFile;

    /**
     * Files counted as backed up in this run. vKillUploadService passes it to the completion
     * notification, and the account-expired notifications use it too.
     */
    private int uploadedFilesCount;
    /**
     * Pending and total counts for the UI, copied into the preferences "PendingFile" and
     * "TotalUploaded" at each change.
     */
    private int mPendingFiles = 0;
    private int mTotalUploadedFiles = 0;
    public G9NotificationManager oNotificationManager;
    /**
     * Loop index over mPendingFilesList. It is a field so that CheckPackageFinished, called during
     * a batch request, can see where startUpload is in the list.
     */
    private int nStartIndex = 0;
    /**
     * Number of attempts for resending the files of a batch that failed one by one.
     * CheckAfterUploadSet resends while it is below 5, so there are at most four resends, and sets
     * it back to 1 afterwards or when nothing failed.
     */
    private int nSetAttemptsNumber = 1;
    /**
     * Number of attempts for a batch request that failed as a whole with NetworkError or
     * InternalException. There are at most four retries before the batch is dropped, and a
     * successful request sets it back to 1.
     */
    private int nReqSetAttemptsNumber = 1;
    /**
     * Set by CheckAfterUploadSet on AuthenticationError or NotLatestDevice. startUpload reads it
     * at the top of the next loop turn, clears it and leaves the file loop.
     */
    private Boolean StopBackup = false;

    /**
     * A separate connection to the "GCloudDB" database, opened and closed only inside
     * CheckAlmostFullInternalStorage.
     */
    private DataBaseHandler oDBHandler;
    /**
     * Partial wake lock that keeps the CPU awake during a backup. vKillUploadService releases it
     * and sets it to null, after which handleWakeLock does nothing on this instance.
     */
    private PowerManager.WakeLock oWakeLock;
    private CacheManager mCacheManager;
    private G9Log oG9Log;
    private DataStorage mDataStorage;

    private MediaScanner mScanner;
    private G9Utility oUtility;
    /**
     * Set by doFinalizeBackup(true) when the batch path has already finalized. startUpload then
     * skips its own final doFinalizeBackup(false) call.
     */
    private boolean isSetChecked = false;
    private G9SharedPreferences mSharedPreferences;
    /**
     * Forces one pass through the chunk loop for an app or smart app file that has zero chunks.
     * The loop clears it on entry, so that file gets exactly one pass.
     */
    private boolean emptyFile;
    /**
     * Time of the last UI broadcast, used by sendRefreshBroadcast to drop updates closer together
     * than 300 ms.
     */
    private long lastTimeBroadcastSent = 0;

    private UserManager oUserManager;
    /**
     * Checked before every chunk. When it is true, the chunk loop clears it and stops sending the
     * current file.
     */
    private boolean bCancelFileUploading = false;
    private String sFileCurrentlyUploading = "";
    /**
     * Set when allowBackup refuses an upload, so handleFinallyBackup does not refresh the
     * dashboard. vKillUploadService clears it.
     */
    private boolean bUploadSkipped = false;
    /**
     * Pending files in upload order, built by vSortFiles in startUpload. doFinalizeBackup clears
     * it, which also ends startUpload's file loop, because the loop condition compares against its
     * size.
     */
    public ArrayList<G9File> mPendingFilesList;
    public UploadManager oUploadManager;

    /**
     * Every shown use takes the read lock around reads of and setter calls on the DataUploading
     * entries in mapUploadedFiles.
     */
    ReadWriteLock rwl = new ReentrantReadWriteLock();
    private PermissionsUtil permissionsUtil;
    private ExportedDataManager oExportedDataManager;
    /**
     * Progress per selected folder type. A LinkedHashMap keeps the order of
     * BackUpManager.getFolderTypeSelected, and vSortFiles walks it in that order.
     */
    private LinkedHashMap<Enumeration.FolderType, DataUploading> mapUploadedFiles;

    /**
     * Builds every helper, takes a partial wake lock object without acquiring it, and opens the
     * DataStorage connection, so the instance can be used right away. startBackUp or
     * vManageInstantUpload start the work later.
     */
    public UploadHandler(Context context) {
        mContext = context;
        permissionsUtil = new PermissionsUtil(mContext);
        oUploadManager = new UploadManager(mContext, this);
        mCacheManager = CacheManager.getInstatance(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oNotificationManager = new G9NotificationManager(mContext);
        mDataStorage = new DataStorage(mContext);
        oUtility = new G9Utility(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
        oWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "UploadHandler");
        oDBHandler = new DataBaseHandler(mContext, "GCloudDB");
        mDataStorage.openDBConnection();
        emptyFile = false;
        uploadedFilesCount = 0;
        totalfilesCountToUpload = new ArrayList<>();
        bUploadSkipped = false;
        mScanner = new MediaScanner(mContext);
        oExportedDataManager = new ExportedDataManager(mContext, this);
        // Must run before any On... callback, since those read mapUploadedFiles without a null
        // check on the map.
        initMapUploadedFiles();
        lastTimeBroadcastSent = 0;
    }

    /**
     * Steps run in a fixed order: wake lock, reset of the insert-success state, sending the data
     * selection, device migration, clearing a quota-exceeded state, resuming a leftover upload
     * store, and only then a fresh scan. Every return in the try block still goes through the
     * finally block, so the dashboard is updated and the wake lock is released on early exits and
     * on exceptions.
     */
    public void startBackUp() {
        try {
            oG9Log.Log("UploadHandler : startBackUp : ## UserInfo ## " + oUtility.getUserInfoText());
            handleWakeLock(true);
            // The success-insert state is reset both in storage and in the "IsSuccessInsert"
            // preference before any work, so later code sees only this run's result.
            mDataStorage.vResetSuessInsert();
            mSharedPreferences.setPreferences("IsSuccessInsert", false);
            handleInsertDataSelection();
            // If migration fails the run stops here. The finally block still runs
            // handleFinallyBackup and vKillUploadService.
            if (!handleMultipleDevicesMigration()) {
                return;
            }
            handleQuotaExceeded();
            // Returns true when the store still holds files and either no backup is running or
            // those files were just uploaded. A store left while the timeline-scanner flag is set
            // falls through to a full scan instead.
            if (handleUploadPendingFiles()) {
                return;
            }
            oNotificationManager.clearNotification();
            // Every row is marked unprocessed before a new scan. Resetting "LastBackupResume" to 0
            // lets startUpload stamp a fresh start time for this backup.
            restAllIsProcessedToFalse();
            mSharedPreferences.setPreferences("LastBackupResume", 0L);
            if (BackupServiceUtil.isBackupRunning(mContext)) {
                handleStartBackup();
            } else {
                // When no backup is running, whatever the store holds is discarded, so the next
                // run builds it from a new scan.
                mDataStorage.cleanUploadStore();
                updateDashboardStatusWithNextSchedule();
                Log.d("TimelineService", " RETURN TimelineService.isScannerIsRunning(mContext)");
            }
        } catch (Exception e) {
            oNotificationManager.vRemoveNotification();
            oG9Log.e("UploadHandler : startBackUp :", e);
            Log.d("TimelineService", " Exception :" + e.getMessage());
        } finally {
            handleFinallyBackup();
            vKillUploadService();
        }
    }

    /**
     * Scans the device into the upload store, works out the pending count shown in the
     * notification, attaches a location to files that lack one, and then either uploads or, when
     * the timeline-scanner flag is set, only reports that the first scan completed.
     */
    private void handleStartBackup() {
        // Cleared so that waitForGettingLoaction waits for a fresh LocationSetEvent, which
        // vLocationReceived turns into true. The location service is started only when fine or
        // coarse location permission is granted.
        bIsLocationSet = false;
        if (checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE) ||
                checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_COARSE)) {
            LocationUpdateIntentService.start(mContext);
        }
        final ScannerManager mScannerManager = new ScannerManager(mContext, this);
        // A scanner that cannot start sets SDNotMount. handleFinallyBackup then skips the
        // dashboard refresh in its last branch.
        if (!mScannerManager.initializeScanner()) {
            oUploadManager.eMessage = Enumeration.ErrorMessage.SDNotMount;
        } else {
            mScannerManager.scan();
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.PREPARING_UPLOAD);
            HashMap<String, G9File> mMapUploadStore = mDataStorage.readUploadStore();
            try { // showing right notificacion
                numOfAppsAndAppFiles(mMapUploadStore);
                numOfSmartAppsFiles(mMapUploadStore);
                // Each app or smart app package counts once, so files are subtracted and packages
                // added back. The counters are instance fields that start at 0 for a new
                // UploadHandler. Failures are only printed, so the scan result is still used.
                mPendingFiles = mMapUploadStore.size() - mPendingAppsFilesCounts + mPendingAppsCounts;
                mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // With nothing to upload, a LocationStopEvent goes on the bus. It is posted through a
            // Handler on the main Looper so the bus receives it on the UI thread.
            if (mMapUploadStore.size() == 0) {
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        BusProvider.getInstance().post(new LocationStopEvent());
                    }
                });
            } else {
                // Waits up to one minute for a location, then stores the last known coordinates on
                // files that have none before they are uploaded.
                waitForGettingLoaction();
                setLocationForFiles(mMapUploadStore);
                // A set timeline-scanner flag makes this a scan-only run. The flag is cleared, and
                // the first-scan notification is shown once, the first time the
                // "FirstScanCompleteState" preference moves from NotSet to ScanComplete with files
                // in the store. Nothing is uploaded until a later run.
                if (SharedPrefUtil.isStartTimelineScanner(mContext)) {
                    SharedPrefUtil.setStartTimelineScanner(mContext, false);
                    if (mDataStorage.getUploadStoreFilesCount() != 0 && mSharedPreferences.getPreferences("FirstScanCompleteState", Enumeration.FirstTimeScanState.NotSet.ordinal()) == Enumeration.FirstTimeScanState.NotSet.ordinal()) {
                        mSharedPreferences.setPreferences("FirstScanCompleteState", Enumeration.FirstTimeScanState.ScanComplete.ordinal());
                        String strPendingCount = mSharedPreferences.getPreferences("PendingFile", "");
                        HandleFirstScanComplete(strPendingCount);
                    }
                } else {
                    startUpload(mMapUploadStore);
                }
            }
        }
    }

    private boolean checkPermission(PermissionsUtil.GPermissions permissions) {
        return permissionsUtil.checkPermissionWithOutRequest(permissions.getPerName());
    }

    /**
     * Sets "DeleteCachedFileExceptPhoto" on every call, whatever the store holds. It returns true,
     * which makes startBackUp stop, when leftover files exist and either the backup is not running
     * or they were uploaded here.
     */
    private boolean handleUploadPendingFiles() {
        boolean hasPending = false;
        mSharedPreferences.setPreferences("DeleteCachedFileExceptPhoto", true);
        HashMap<String, G9File> mMapUploadStore = mDataStorage.readUploadStore();
        if (!ListUtil.isEmpty(mMapUploadStore)) {
            if (!BackupServiceUtil.isBackupRunning(mContext)) {
                hasPending = true;
            } else if (!SharedPrefUtil.isStartTimelineScanner(mContext)) {
                OnStatusChanged(BackupStatus.SCANNER_STARTED);
                startUpload(mMapUploadStore);
                hasPending = true;
            }
        }
        return hasPending;
    }

    private void setPendingFilesCounts() {
        int contactsCount = -1;
        int messagesCount = -1;
        int callLogsCount = -1;
        int calendarsCount = -1;
        int browserCount = -1;
        int photosCount = -1;
        int musicCount = -1;
        int documentsCount = -1;
        int vieoeCount = -1;
        int settingsCount = -1;
        //SMS CONTACTS CALL_LOG CALENDERS PHOTOES MUSIC DOCUMENTS VIDEOES SETTINGS BOOKMARKS
        HashMap<Integer, Integer> pendingFilesCount = mDataStorage.getPendingFilesCount();
        for (Map.Entry<Integer, Integer> item : pendingFilesCount.entrySet()) {
            Enumeration.FolderType folderType = Enumeration.FolderType.values()[item.getKey()];
            if (folderType != null) {
                switch (folderType) {
                    case Contacts:
                        contactsCount = SharedPrefUtil.getContactsCount(mContext);
                        break;
                    case SMS:
                        messagesCount = SharedPrefUtil.getMessagesCount(mContext);
                        break;
                    case CallLog:
                        callLogsCount = SharedPrefUtil.getCallLogsCount(mContext);
                        break;
                    case Calendars:
                        calendarsCount = SharedPrefUtil.getCalendarsCount(mContext);
                        break;
                    case BookMark:
                        browserCount = SharedPrefUtil.getBrowserCount(mContext);
                        break;
                    case Photos:
                        photosCount = item.getValue();
                        break;
                    case Music:
                        musicCount = item.getValue();
                        break;
                    case Documents:
                        documentsCount = item.getValue();
                        break;
                    case Video:
                        vieoeCount = item.getValue();
                        break;
                    case Settings:
                        settingsCount = 1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Runs once per quota event. The store and the top-level files of the cache folder are
     * cleared, then the flag is reset, so the next scan starts clean.
     */
    private void handleQuotaExceeded() {
        if (SharedPrefUtil.isQuotaExceeded(mContext)) {
            mDataStorage.cleanUploadStore();// maybe empty
            deleteFilesOutsidecache();
            SharedPrefUtil.setQuotaExceeded(mContext, false);
        }
    }

    /**
     * Sends the user's data selection only while "SendDataSelection" is true, which is also its
     * default, and only when the stored selection text is not empty. A CustomExceptions thrown
     * here goes up to startBackUp's catch and ends the run.
     */
    private void handleInsertDataSelection() throws CustomExceptions {
        if (mSharedPreferences.getPreferences("SendDataSelection", true)) {
            oUserManager = new UserManager(mContext);//just for insertDataSelections
            oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
            String sDataSelection = mDataStorage.vReadUserDataSelection();
            if (!GSUtilities.isNullOrEmpty(sDataSelection)) {
                oUserManager.vInsertDataSelections(DeviceInfoUtil.getMainDeviceId(mContext), sDataSelection);
            }
        }
    }

    /**
     * The title is the string resource formatted with the pending count text saved in
     * "PendingFile".
     */
    private void HandleFirstScanComplete(String strPendingCount) {
        oNotificationManager.vForceShowNotification(Enumeration.NotificationType.FirstScanComplete, mContext.getString(R.string.firstScanCompleteText), String.format(mContext.getString(R.string.firstScanCompleteTitle), strPendingCount), true);
    }

    /**
     * Set to true by vLocationReceived and read by the polling loop in waitForGettingLoaction.
     * handleStartBackup sets it to false before each scan.
     */
    private boolean bIsLocationSet;

    /**
     * The event's contents are not read. Its arrival alone ends the location wait.
     */
    public void vLocationReceived(LocationSetEvent event) {
        bIsLocationSet = true;
    }

    /**
     * Polls every 500 ms for at most 60,000 ms, so at most 120 sleeps. It stops early once a
     * location arrives or the backup service stops. SystemClock.sleep blocks the calling thread
     * the whole time.
     */
    private void waitForGettingLoaction() {
        int totalTime = 0;
        int timeout = 1000 * 60;// 1 min
        while (!bIsLocationSet && totalTime < timeout && BackupService.isServiceRunning()) {
            vWaitTime(500);
            totalTime += 500;
        }
    }

    /**
     * Gives files with an empty location the coordinate text saved in "SmsLocatorCoord", both in
     * the in-memory map and in storage. Storage is updated with one map of path to location.
     * Nothing happens without a location permission or a saved coordinate.
     */
    private void setLocationForFiles(HashMap<String, G9File> mMapUploadStore) {
        if (
                checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_FINE) ||
                        checkPermissionAtAll(PermissionsUtil.GPermissions.LOCATION_PERMISSION_COARSE)
                ) {
            String mLocation = mSharedPreferences.getPreferences("SmsLocatorCoord", "");
            if (!GSUtilities.isNullOrEmpty(mLocation)) {
                HashMap<String, String> hmPathsWithLocation = new HashMap<String, String>();
                for (Map.Entry<String, G9File> entry : mMapUploadStore.entrySet()) {
                    G9File file = entry.getValue();
                    String path = file.getPath();
                    String location = file.getLocation();
                    if (GSUtilities.isNullOrEmpty(location)) {
                        file.setLocation(mLocation);
                        // Replacing the value of a key that already exists is not a structural
                        // change to a HashMap, so it does not disturb the entrySet iteration.
                        mMapUploadStore.put(entry.getKey(), file);
                        hmPathsWithLocation.put(path, mLocation);
                    }
                }
                mDataStorage.setLocationForFiles(hmPathsWithLocation);
            }
        }
    }

    /**
     * Picks the end-of-run action from the last eMessage. GeneralError empties the store so the
     * next run rescans. NoRootAccess shows a notification. NetworkError clears the main
     * notification. FileRemoved does nothing. Any other result refreshes the dashboard unless the
     * account expired, the quota was exceeded, the upload was skipped or storage was not mounted.
     */
    private void handleFinallyBackup() {
        if (!BackupService.isServiceRunning()) {
            oG9Log.Log("UploadHandler : startBackUp :: bScannerIsRunning  = false");
            if (oUploadManager != null && oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded) {
                updateDashboardStatusWithNextSchedule();
            }
        }
        if (oUploadManager != null && oUploadManager.eMessage == Enumeration.ErrorMessage.GeneralError) {
            oG9Log.Log("UploadHandler : startBackUp :: GeneralError");
            updateDashboardStatusWithNextSchedule();
            mDataStorage.cleanUploadStore();
        } else if (oUploadManager != null && oUploadManager.eMessage == Enumeration.ErrorMessage.NoRootAccess) {
            oG9Log.Log("UploadHandler : startBackUp :: NoRootAccess");
            updateDashboardStatusWithNextSchedule();
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.no_access_given), mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(true));
        } else if (oUploadManager != null && oUploadManager.eMessage == Enumeration.ErrorMessage.NetworkError) {
            oG9Log.Log("UploadHandler : startBackUp :: NetworkError");
            updateDashboardStatusWithNextSchedule();
            oNotificationManager.clearNotification(G9Constant.PrimaryNotificationId);
        } else if (oUploadManager != null && oUploadManager.eMessage == Enumeration.ErrorMessage.FileRemoved) {
        } else {
            oG9Log.Log("UploadHandler : startBackUp :: CheckQouta");
            if (oUploadManager != null && oUploadManager.eMessage != Enumeration.ErrorMessage.AccountExpired && oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded && !bUploadSkipped && oUploadManager.eMessage != Enumeration.ErrorMessage.SDNotMount) {
                updateDashboardStatusWithNextSchedule();
            }
        }
    }

    /**
     * Uploads the given store while the backup is running. It counts pending items, checks
     * settings, signs in, fills the shared request settings, sorts the files, then sends each file
     * in chunks, or in batches for small app files, and updates storage, preferences and progress
     * after each one. Any exception ends in the catch at the bottom and becomes GeneralError,
     * unless NoRootAccess or NetworkError is already set. Note that the passed map is cleared.
     */
    private void startUpload(final HashMap<String, G9File> mMapUploadStore) {
        try {
            if (BackupServiceUtil.isBackupRunning(mContext)) {
                // Stamped only when it is 0, so a backup resumed over several runs keeps its first
                // start time. doFinalizeBackup later copies it into "LastBackup".
                if (mSharedPreferences.getPreferences("LastBackupResume", 0L) == 0L) {
                    mSharedPreferences.setPreferences("LastBackupResume", System.currentTimeMillis());
                }
                oG9Log.Log("UploadHandler : startUpload : ## UserInfo ## " + oUtility.getUserInfoText());

                // Reset first because the two counting methods only add to these fields.
                mPendingAppsFilesCounts = 0;
                mPendingAppsCounts = 0;
                numOfAppsAndAppFiles(mMapUploadStore);
                numOfSmartAppsFiles(mMapUploadStore);
                mPendingFiles = mMapUploadStore.size() - mPendingAppsFilesCounts + mPendingAppsCounts;
                mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
                SharedPrefUtil.setScanningFiles(mContext, false);
                oG9Log.Log("UploadHandler : startUpload : PendingFilesCount= " + mMapUploadStore.size());
                // Refuses when the Wi-Fi or charger setting is not met and the scanner is not
                // running. That return skips doFinalizeBackup and leaves the store for a later
                // run.
                if (!allowBackup()) {
                    bUploadSkipped = true;
                    oG9Log.Log("UploadHandler : startUpload : not Allowed to backup");
                    return;
                }
                if (BackupServiceUtil.isBackupRunning(mContext)) {
                    oG9Log.Log("UploadHandler : authenticateUser : Start");
                    oUserManager = new UserManager(mContext);
                    try {
                        oUserManager.authenticateUser();
                        if (oUtility.isNullOrEmpty(mSharedPreferences.getPreferences("name", "")) && !oUtility.isNullOrEmpty(oUtility.GetName())) {
                            oUserManager.UpdateUserName(oUtility.GetName());
                        }
                    } catch (Exception e) {
                        // Error code 100 from sign-in is recorded as NetworkError before
                        // rethrowing. The outer catch keeps NetworkError, so handleFinallyBackup
                        // takes its network branch.
                        if (oUserManager.nErrorCode == 100) {
                            oUploadManager.eMessage = Enumeration.ErrorMessage.NetworkError;
                        }
                        throw e;
                    }

                    // Total shown to the user: app packages marked finished, smart apps not marked
                    // corrupted, and the saved "UploadedFile" count. The two package lists were
                    // filled just above by numOfAppsAndAppFiles and numOfSmartAppsFiles.
                    mTotalUploadedFiles = AllpackagesUploaded.size() + smartAppsPackagesUploaded.size() + Integer.valueOf(mSharedPreferences.getPreferences("UploadedFile", "0")).intValue();
                    mSharedPreferences.setPreferences("UploadedApps", String.valueOf(AllpackagesUploaded.size()));
                    mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(mTotalUploadedFiles));

                    // The values are copied into a new list before the caller's map is cleared, so
                    // mPendingFilesList is the only list of work from here on.
                    mPendingFilesList = new ArrayList<>(mMapUploadStore.values());

                    mMapUploadStore.clear();// maybe empty
                    String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
                    String sGUID = oUtility.requestGuid();
                    String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
                    String sUserPassword = mSharedPreferences.getPreferences("password", "");

                    // A new settings map for each run. It is shared with UploadManager for every
                    // request of the run, so keys set for one file stay in place until they are
                    // overwritten.
                    oUploadManager.hmUploadSettings = new HashMap<>();
                    oUploadManager.hmUploadSettings.put("Guid", sGUID);
                    oUploadManager.hmUploadSettings.put("Password", GSUtilities.sGetUserPassword(sGUID, sUserPassword, sTimeStamp));
                    oUploadManager.hmUploadSettings.put("TimeStamp", sTimeStamp);
                    oUploadManager.hmUploadSettings.put("DeviceID", sDeviceID);
                    oUploadManager.hmUploadSettings.put("buildNumber", "6.3.3.800");
                    // App state is loaded once per run and then kept in memory. The loop writes it
                    // back through writeMyApps and vWriteSmartAppsUploadedList at each change.
                    myApps = mDataStorage.readMyApps();
                    mapUploadedSmartApps = mDataStorage.mapReadSmartAppsUploadedList();
                    packagesSizes = mDataStorage.readPackagesSizes();

                    SmartApps_packagesSizes = mDataStorage.readSmartAppsPackagesSizes();

                    //Sort Files
                    mPendingFilesList = vSortFiles(mPendingFilesList);
                    // Every selected folder type starts at 0, so the success path can add one to
                    // it for each finished file.
                    mNumberOfUploadedFiles = new HashMap<>();
                    for (Enumeration.FolderType folderType : BackUpManager.getFolderTypeSelected(mContext)) {
                        mNumberOfUploadedFiles.put(folderType, 0);
                    }
                    // The first upload notification and the UPLOADING status are sent only when
                    // there is work, the settings allow it, and a user is signed in.
                    if (mPendingFilesList.size() > 0 && allowBackup() && oUtility.isLoggedInUser(true)) {
                        oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
                        OnStatusChanged(BackupStatus.UPLOADING);
                    }

                    oG9Log.Log("UploadHandler : startUpload : # of File To Backup = " + mPendingFilesList.size());
                    G9File oFile;
                    // nStartIndex is a field, because CheckPackageFinished, called from within a
                    // batch request, reads it to find the file after the batch.
                    for (nStartIndex = 0; nStartIndex < mPendingFilesList.size(); nStartIndex++) {
                        if (StopBackup) {
                            StopBackup = false;
                            break;
                        }
                        // Checked before each file, so unplugging stops the run between files.
                        // Returning here skips doFinalizeBackup, and the unsent rows stay in the
                        // store.
                        if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
                            oG9Log.Log("UploadHandler : startUpload : not Allowed to backup .. !bAllowBackupOnPluggIn");
                            return;
                        }
                        // Without storage permission the run stops before the next file, and its
                        // store rows stay.
                        if (!checkPermissionAtAll(PermissionsUtil.GPermissions.STORAGE_PERMISSION)) {
                            return;
                        }
                        oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
                        oFile = mPendingFilesList.get(nStartIndex);
                        boolean isAppFile = oFile.isAppFile();
                        boolean isSmartAppFile = oFile.isSmartAppFile();
                        // App data files go through the batching below. Only a file that cannot
                        // join a batch falls through to the chunked upload after this block.
                        if (isAppFile) {
                            // An app file that no longer exists has its row removed. If it is the
                            // last file in the list, its package is also counted as done, since no
                            // later file will close that package.
                            if (!oFile.exists()) {
                                mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                if (nStartIndex != mPendingFilesList.size() - 1) {
                                    continue;
                                }
                                mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                if (!AllpackagesUploaded.contains(oFile.getPackageName())) {
                                    mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                    int newValue = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")).intValue() + 1;
                                    mSharedPreferences.setPreferences("UploadedApps", String.valueOf(newValue));
                                }
                            } else {
                                isUploadContainingAppFile = true;
                                oG9Log.Log("UploadHandler : startUpload : Start : Apps Data : " + oFile.getName() + " :: package Name : " + oFile.getPackageName());

                                // Neighbour package names tell whether the current file continues
                                // the package of the file before it and whether the package ends
                                // with this file.
                                if (nStartIndex != 0) {
                                    previousPckg = mPendingFilesList.get(nStartIndex - 1).getPackageName();
                                }
                                if (nStartIndex != mPendingFilesList.size() - 1) {
                                    nextPckg = mPendingFilesList.get(nStartIndex + 1).getPackageName();
                                }
                                // At the start of each package handleNewApp records the package as
                                // in progress and uploads its icon if needed.
                                if (isNewPackage) {
                                    oG9Log.Log("UploadHandler : startUpload : Start New Package :: " + oFile.getPackageName());
                                    handleNewApp(oFile);
                                    UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, oFile.getAppName());
                                }

                                // A file joins the open batch when it starts the list, when the
                                // batch is empty, or when it continues the previous file's
                                // package, and when it fits both limits. For example, files of
                                // 500,000, 1,000,000 and 800,000 bytes of one package: the first
                                // two join for 1,500,000 bytes. The third would reach 2,300,000,
                                // so the else branch sends the first two and then puts the third
                                // into a new, empty batch.
                                if (
                                        (
                                                nStartIndex == 0 ||
                                                        totalfilesCountToUpload.size() == 0 ||
                                                        (previousPckg.equals(oFile.getPackageName()))
                                        ) &&
                                                totalFilesSizeToUpload + oFile.length() < MAX_FILES_SET_SIZE_PER_CHUNK
                                                && totalfilesCountToUpload.size() < MAX_FILES_SET_COUNT_PER_CHUNK
                                        ) {
                                    oG9Log.Log("UploadHandler : startUpload : Start :: package Name : " + oFile.getPackageName() + "  :: Multiple Upload :: Apps Data :: " + oFile.getName());
                                    totalFilesSizeToUpload += oFile.length();
                                    totalfilesCountToUpload.add(oFile);

                                    // A batch is sent as soon as the list or the package ends, so
                                    // a batch never mixes two packages. Apps progress then counts
                                    // one more package and adds the package size.
                                    if (nStartIndex == mPendingFilesList.size() - 1 || !oFile.getPackageName().equals(nextPckg)) {
                                        oG9Log.Log("UploadHandler : startUpload : Finish Multiple Upload Chunk '1'");
                                        fileIndex = 1;
                                        GenerateXmlAndUpload();//calculate oldSize and upload List totalfilesCountToUpload
                                        currentAppUploadedSize.set(0);
                                        OnUploadingCountChanged(Enumeration.FolderType.Apps, mapUploadedFiles.get(Enumeration.FolderType.Apps).getNumberOfUploadedFiles() + 1, Long.parseLong(packagesSizes.get(oFile.getPackageName())));
                                    }
                                    // Batched files skip the chunked upload below.
                                    // CheckAfterUploadSet handles their results.
                                    continue;
                                } else {
                                    // The open batch is sent before the current file is considered
                                    // again, with fileIndex 0 because the current file is not part
                                    // of it.
                                    if (totalfilesCountToUpload.size() > 0) {
                                        oG9Log.Log("UploadHandler : startUpload : Finish Multiple Upload Chunk '2'");
                                        fileIndex = 0;
                                        GenerateXmlAndUpload();//calculate oldSize and upload List totalfilesCountToUpload
                                        // If the current file starts a different package,
                                        // handleNewApp runs here. In that case the isNewPackage
                                        // check above ran before the flush.
                                        if (!previousPckg.equals(oFile.getPackageName())) {
                                            oG9Log.Log("UploadHandler : startUpload : Start New Package '2' :: " + oFile.getPackageName());
                                            handleNewApp(oFile);
                                            currentAppUploadedSize.set(0);
                                            OnUploadingCountChanged(Enumeration.FolderType.Apps, mapUploadedFiles.get(Enumeration.FolderType.Apps).getNumberOfUploadedFiles() + 1, Long.parseLong(packagesSizes.get(oFile.getPackageName())));
                                        }
                                        // Checked against the empty batch left after the flush. A
                                        // file at or above a limit skips this and goes on to the
                                        // chunked upload.
                                        if (
                                                totalFilesSizeToUpload + oFile.length() < MAX_FILES_SET_SIZE_PER_CHUNK &&
                                                        totalfilesCountToUpload.size() < MAX_FILES_SET_COUNT_PER_CHUNK
                                                ) {
                                            totalFilesSizeToUpload += oFile.length();
                                            totalfilesCountToUpload.add(oFile);
                                            fileIndex = 1;

                                            if ((nStartIndex == mPendingFilesList.size() - 1 || !oFile.getPackageName().equals(nextPckg))) {
                                                oG9Log.Log("UploadHandler : startUpload : Finish Multiple Upload Chunk '3'");
                                                GenerateXmlAndUpload();//calculate oldSize and upload List totalfilesCountToUpload
                                                currentAppUploadedSize.set(0);
                                                OnUploadingCountChanged(Enumeration.FolderType.Apps, mapUploadedFiles.get(Enumeration.FolderType.Apps).getNumberOfUploadedFiles() + 1, Long.parseLong(packagesSizes.get(oFile.getPackageName())));
                                            }
                                            continue;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Exported data files, such as contacts or SMS, are produced now by
                            // generateExportedFile. Other files are sent as they are on disk.
                            if (GSUtilities.isExportedFile(oFile.getFileVirtualPath())) {
                                oFile = generateExportedFile(oFile);
                            } else {
                                oG9Log.Log("UploadHandler : startUpload : Start : Normal Data : " + oFile.getName() + " " + GSUtilities.sCreateUUID());
                            }
                        }

                        // Per-file state. bFileChunkeCount decides the "isLast" flag, and
                        // nAttemptsNumber counts failures in a row for this file.
                        boolean bFileChunkeCount = true;// just initialization
                        int nAttemptsNumber = 0;
                        int nChunkOrder;
                        if (GSUtilities.sGetFileExtension(oFile.getName()).equals("contacts")) {
                            oUploadManager.hmUploadSettings.put("ContactsCount", String.valueOf(oFile.getFileCount()));
                        }
                        oUploadManager.hmUploadSettings.put("FileName", oFile.getFileNameBase64());
                        oUploadManager.hmUploadSettings.put("FileSize", String.valueOf(oFile.getFileLength()));

                        // Upload resumes at the stored chunk count, so chunks acknowledged in an
                        // earlier run are not sent again.
                        nChunkOrder = oFile.getChunkUploaded();

                        if (oFile.getFileChunk() == 0 && (isAppFile || isSmartAppFile)) {
                            emptyFile = true;
                        }
                        // A file whose stored chunk count already equals its chunk total has its
                        // row removed, and the chunk loop below does not run for it.
                        if (oFile.getChunkUploaded() == oFile.getFileChunk() && !emptyFile) {
                            mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                            oG9Log.Log("UploadHandler : " + oFile.getName() + " Removed From Upload DB ");
                        }

                        // i and nChunkOrder move together. Every retry branch sets i = nChunkOrder
                        // - 1 and decreases nChunkOrder, so the loop increment brings both back to
                        // the chunk that should be sent next.
                        for (int i = nChunkOrder; i < oFile.getFileChunk() || emptyFile; i++, nChunkOrder++) {
                            if (bCancelFileUploading) {
                                bCancelFileUploading = false;
                                break;
                            }
                            if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
                                oG9Log.Log("UploadHandler : startUpload : not Allowed to backup .. !bAllowBackupOnPluggIn");
                                return;
                            }
                            // "Connection" here means the Wi-Fi-only setting is met. If not, the
                            // run stops with NetworkError and sets "ResumeBackup" so the backup
                            // can continue later from the stored chunk.
                            if (!bConnectionAvialable()) {
                                oUploadManager.eMessage = Enumeration.ErrorMessage.NetworkError;
                                G9SharedPreferences.getInstance(mContext).setPreferences("ResumeBackup", true);
                                oG9Log.Log("UploadHandler : startUpload : not Allowed to backup .. !bConnectionAvialable");
                                return;
                            }
                            // Cleared on the first pass, so a zero-chunk file leaves the loop
                            // after one pass, because the next check is i < 0.
                            emptyFile = false;

                            oG9Log.Log("UploadHandler : startUpload : Start : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder) + " " + GSUtilities.sCreateUUID());
                            // A later chunk without a server upload ID cannot be appended, so both
                            // counters go to -1 and the increment restarts the file at chunk 0.
                            // The ID is set from the response to chunk 0.
                            if (GSUtilities.isNullOrEmpty(oFile.getUploadID()) && nChunkOrder != 0) {
                                nChunkOrder = -1;
                                i = -1;
                                continue;
                            }

                            // Every chunk is MAX_BUFFER_SIZE bytes except the last, which takes
                            // what is left. An app file with zero chunks sends its whole length
                            // from offset 0 as a single last chunk.
                            long chunckSize = MAX_BUFFER_SIZE;
                            if (nChunkOrder == (oFile.getFileChunk() - 1)) {
                                chunckSize = oFile.length() - (MAX_BUFFER_SIZE * nChunkOrder);
                                bFileChunkeCount = false;
                            } else if (oFile.getFileChunk() == 0) {
                                chunckSize = oFile.length() - (MAX_BUFFER_SIZE * nChunkOrder);
                                bFileChunkeCount = false;
                            }
                            // isLast is decided per chunk from bFileChunkeCount. That flag starts
                            // true for each file and drops to false once the last or only chunk is
                            // reached. The MissingChunk and MisMatchOffset branches set it back to
                            // true, so a resent chunk is flagged last only when it is the last.
                            if (bFileChunkeCount) {
                                oUploadManager.hmUploadSettings.put("isLast", "False");
                            } else {
                                oUploadManager.hmUploadSettings.put("isLast", "True");
                            }

                            // App Data Fields
                            String sAppFile = "False";
                            String CaseSensitive = "False";
                            // App and smart app chunks carry CaseSensitive and isAppFile as
                            // "True". Missing icons are uploaded on the first chunk that finds
                            // them missing.
                            if (isAppFile || isSmartAppFile) {
                                CaseSensitive = "True";
                                sAppFile = "True";
                                if (isAppFile) {
                                    // Index 3 equal to "false" means the app icon has not been
                                    // uploaded yet. A successful upload records "true" there and
                                    // saves myApps, so later chunks and runs skip it.
                                    if (myApps.get(oFile.getPackageName()) != null && myApps.get(oFile.getPackageName()).get(3).equals("false")) {
                                        boolean isUploaded = GSUtilities.vUploadAppIconToCloud(oFile.getPackageName(), mContext, mDataStorage);
                                        if (isUploaded) {
                                            myApps.get(oFile.getPackageName()).add(3, "true");
                                            mDataStorage.writeMyApps(myApps);
                                        } else {
                                            oG9Log.Log("UploadHandler : startUpload : Failed upload app Icon = " + oFile.getPackageName());
                                        }
                                    }
                                } else if (isSmartAppFile) {
                                    // The first chunk of a smart app package not yet known uploads
                                    // its icon and saves a new entry with its size and icon result
                                    // right away.
                                    if (!mapUploadedSmartApps.containsKey(oFile.getPackageName())) {
                                        boolean isUploaded = GSUtilities.vUploadSmartAppIconToCloud(oFile.getPackageName(), mContext, mDataStorage);
                                        UploadedSmartApp smartApp = new UploadedSmartApp(oFile.getPackageName(), oFile.getAppName());
                                        smartApp.setPackageSize(SmartApps_packagesSizes.get(oFile.getPackageName()));
                                        smartApp.setIsPhotoUploaded(isUploaded);
                                        mapUploadedSmartApps.put(oFile.getPackageName(), smartApp);
                                        mDataStorage.vWriteSmartAppsUploadedList(mapUploadedSmartApps);
                                        if (!isUploaded) {
                                            oG9Log.Log("UploadHandler : startUpload : Failed upload smart app Icon = " + oFile.getPackageName());
                                        }
                                    }
                                }
                            }

                            // The server receives the absolute byte offset: chunk 2 starts at 2 ×
                            // 5,242,880 = 10,485,760.
                            oUploadManager.hmUploadSettings.put("ChunkOffset", String.valueOf(MAX_BUFFER_SIZE * nChunkOrder));
                            oUploadManager.hmUploadSettings.put("ChunkSize", String.valueOf(chunckSize));
                            oUploadManager.hmUploadSettings.put("ModificationDate", String.valueOf(oFile.getLastDateModified()));
                            oUploadManager.hmUploadSettings.put("Count", String.valueOf(oFile.getFileCount()));
                            oUploadManager.hmUploadSettings.put("UploadID", oFile.getUploadID());
                            oUploadManager.hmUploadSettings.put("CaseSensitive", CaseSensitive);
                            oUploadManager.hmUploadSettings.put("isAppFile", sAppFile);

                            // oldSize is the length of the last uploaded version of this file, or
                            // "-1" when none was uploaded before.
                            if (isAppFile || isSmartAppFile) {
                                oUploadManager.hmUploadSettings.put("isSmartAppFile", isSmartAppFile ? "true" : "false");
                                G9File oFileFromDB = mDataStorage.oGetFileInfoFromDBLastVersion(oFile.getFileNameBase64(), DataBaseHandler.TableType.UPLOADEDFILES);
                                if (oFileFromDB != null) {
                                    oUploadManager.hmUploadSettings.put("oldSize", String.valueOf(oFileFromDB.getFileLength()));
                                } else {
                                    oUploadManager.hmUploadSettings.put("oldSize", firstOldSize);
                                }
                            }
                            oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder) + " FileSize : " + String.valueOf(oFile.length()));
                            oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder) + " ChunkOffset : " + String.valueOf(MAX_BUFFER_SIZE * nChunkOrder));
                            oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder) + " ChunkSize : " + String.valueOf(chunckSize));
                            oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder) + " UploadID : " + oFile.getUploadID());

                            // Reading app private data needs root. Without it, NoRootAccess is set
                            // and thrown, the outer catch keeps that value, and
                            // handleFinallyBackup shows the no-access notification.
                            if (isAppFile) {
                                boolean bIsAccessGiven = RootTools.isAccessGiven();
                                if (!bIsAccessGiven) {
                                    oUploadManager.eMessage = Enumeration.ErrorMessage.NoRootAccess;
                                    throw new CustomExceptions(Enumeration.ErrorMessage.NoRootAccess.ordinal(), "No Root Access");
                                }
                                oUploadManager.vUploadFileAtPath(oFile.getPackageName(), oFile.getAbsolutePath(), nChunkOrder, chunckSize, oFile.length(), Enumeration.FolderType.values()[oFile.getFileType()]);
                            } else {
                                // Non-app files are sent with package "-1", smart app files with
                                // "-2". Only app files pass their real package name.
                                String packageName = "-1";
                                if (isSmartAppFile) {
                                    isUploadContainingSmartAppFile = true;
                                    packageName = "-2";
                                }
                                sFileCurrentlyUploading = oFile.getPath();
                                oUploadManager.vUploadFileAtPath(packageName, oFile.getAbsolutePath(), nChunkOrder, chunckSize, oFile.length(), Enumeration.FolderType.values()[oFile.getFileType()]);
                            }
                            // On success the chunk count is saved as the next chunk to send. Chunk
                            // 0 also stores the server's upload ID. The row is saved by deleting
                            // it and adding it back with its highlighted flag, so an interrupted
                            // run resumes at the next chunk.
                            if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.Success)) {
                                nAttemptsNumber = 0;
                                if (nChunkOrder == 0) {
                                    oG9Log.Log("UploadHandler : startUpload : Success : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                    oFile.setUploadID(oUploadManager.sUploadID);
                                    oFile.setChunkUploaded(nChunkOrder + 1);
                                    G9File oPendingFile = mDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
                                    mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                    oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Removed From Upload DB");
                                    mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, oPendingFile.getIsHighlited() ? 1 : 0);
                                } else {
                                    // A later chunk answered with a different upload ID resets the
                                    // file to chunk 0 with no ID in the store and stops this
                                    // file's loop.
                                    if (oFile.getUploadID().equals(oUploadManager.sUploadID)) {
                                        oG9Log.Log("UploadHandler : startUpload : Success : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                        oFile.setChunkUploaded(nChunkOrder + 1);
                                        G9File oPendingFile = mDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
                                        mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                        oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Removed From Upload DB ");
                                        mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, oPendingFile.getIsHighlited() ? 1 : 0);
                                    } else {
                                        oG9Log.Log("UploadHandler : startUpload : ERROR FILE UPLOAD ID : " + oFile.getUploadID() + " (CURRENT) " + oUploadManager.sUploadID + " (SERVER) FILE NAME : " + oFile.getName());
                                        oFile.setChunkUploaded(0);
                                        oFile.setUploadID("");
                                        G9File oPendingFile = mDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
                                        mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                        oG9Log.Log("UploadHandler : startUpload : " + oFile.getName() + " Removed From Upload DB");
                                        mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, oPendingFile.getIsHighlited() ? 1 : 0);
                                        break;
                                    }
                                }
                                // The server can mark a chunk as last. The loop then ends even if
                                // i is still below the stored chunk count.
                                if (oUploadManager.bIsLast) {
                                    break;
                                }
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.MissingChunk)) {
                                oG9Log.Log("UploadHandler : MissingChunk : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                nChunkOrder = getNumberOfIteration(oUploadManager.nCorrectOffset);
                                oG9Log.Log("UploadHandler : Correct Offset : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                nAttemptsNumber++;
                                bFileChunkeCount = true;
                                // Five corrections or failures for one file end its upload for
                                // this run. Its store row is then removed below, and the next scan
                                // adds the file again, to be sent from its first chunk.
                                // nAttemptsNumber goes back to 0 on every successful chunk, so
                                // only failures in a row count.
                                if (nAttemptsNumber >= 5) {
                                    break;
                                }
                                // wait on the UploadManager monitor serves as a pause of up to 2
                                // seconds. It must hold the monitor, hence the synchronized block.
                                if (oUploadManager != null) {
                                    synchronized (oUploadManager) {
                                        oUploadManager.wait(2000L);
                                    }
                                }
                                oFile.setChunkUploaded(nChunkOrder);
                                G9File oPendingFile = mDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
                                mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                oG9Log.Log("UploadHandler : " + oFile.getName() + " Removed From Upload DB");
                                mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, oPendingFile.getIsHighlited() ? 1 : 0);
                                i = nChunkOrder - 1;
                                nChunkOrder--;
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.MisMatchOffset)) {
                                oG9Log.Log("UploadHandler : MisMatchOffset : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                nChunkOrder = getNumberOfIteration(oUploadManager.nCorrectOffset);
                                oG9Log.Log("UploadHandler : Correct Offset : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                nAttemptsNumber++;
                                if (nAttemptsNumber >= 5) {
                                    break;
                                }
                                if (oUploadManager != null) {
                                    synchronized (oUploadManager) {
                                        oUploadManager.wait(2000L);
                                    }
                                }
                                oFile.setChunkUploaded(nChunkOrder);
                                G9File oPendingFile = mDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
                                mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                oG9Log.Log("UploadHandler : " + oFile.getName() + " Removed From Upload DB");
                                mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, oPendingFile.getIsHighlited() ? 1 : 0);
                                i = nChunkOrder - 1;
                                nChunkOrder--;
                                bFileChunkeCount = true;
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                                oG9Log.Log("UploadHandler : NetworkError : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                nAttemptsNumber++;
                                if (nAttemptsNumber >= 5) {
                                    oG9Log.Log("UploadHandler : Could not upload file " + oFile.getName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                    break;
                                }
                                i = nChunkOrder - 1;
                                nChunkOrder--;
                                if (oUploadManager != null) {
                                    synchronized (oUploadManager) {
                                        oUploadManager.wait(2000L);
                                    }
                                }
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AuthenticationError) ||
                                    oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NotLatestDevice)) {
                                UserUtil.logout(mContext);
                                break;
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.InternalException)) {
                                i = nChunkOrder - 1;
                                nChunkOrder--;
                                nAttemptsNumber++;
                                if (nAttemptsNumber >= 5) {
                                    oG9Log.Log("UploadHandler : Could not upload file " + oFile.getName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                    break;
                                }
                                if (oUploadManager != null) {
                                    synchronized (oUploadManager) {
                                        oUploadManager.wait(2000L);
                                    }
                                }
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                                mSharedPreferences.setPreferences("QuotaExceeded", true);
                                isQuotaExceeded();
                                break;
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.FileNotFound)) {
                                mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                                oG9Log.Log(oFile.getName() + " Removed From Upload DB ");
                                break;
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NoRootAccess)) {
                                oG9Log.Log("UploadHandler : No Root Access " + oFile.getAppName());
                                throw new CustomExceptions(Enumeration.ErrorMessage.NoRootAccess.ordinal(), "No Root Access Line_868");
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AccountExpired)) {
                                oG9Log.Log("UploadHandler : startUpload:: AccountExpired:: oUploadManager.eMessage = AccountExpired:: Checking subscriprion");
                                PurchaseCheck check = new PurchaseCheck(mContext);
                                check.QueryPurchases(true);
                                if (mSharedPreferences.getPreferences("isExpired", false)) {
                                    try {
                                        oG9Log.Log("UploadHandler : startUpload::AccountExpired = true");
                                        oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.AccountExpired, uploadedFilesCount);
                                        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
                                    } catch (Exception e2) {
                                        oG9Log.Log("UploadHandler : startUpload : AccountExpired : Exception :" + oUtility.getErrorMessage(getClass(), e2));
                                    }
                                    break;
                                }
                            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.ForceUpdate)) {
                                break;
                            } else {
                                //Unknown Error
                                oG9Log.Log("UploadHandler : " + oUploadManager.eMessage + " : " + oFile.getName() + " Chunk: " + String.valueOf(nChunkOrder));
                                i = nChunkOrder - 1;
                                nChunkOrder--;
                                nAttemptsNumber++;
                                if (nAttemptsNumber >= 5) {
                                    oG9Log.Log("UploadHandler : Could not upload file " + oFile.getName() + " After 5 attempts reason: server 5 time respond with internal exception");
                                    break;
                                }
                                if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NullResponce)) {//Nothing
                                }
                                if (oUploadManager != null) {
                                    synchronized (oUploadManager) {
                                        oUploadManager.wait(2000L);
                                    }
                                }
                            }
                        }
                        // Marks that the next app file starts a new package when the package name
                        // changes or the list ends. Non-app files have no package name and leave
                        // the flag alone.
                        if (mPendingFilesList.size() != nStartIndex + 1) {
                            if (oFile.getPackageName() != null && !oFile.getPackageName().equalsIgnoreCase(mPendingFilesList.get(nStartIndex + 1).getPackageName())) {
                                isNewPackage = true;
                            }
                        } else {
                            isNewPackage = true;
                        }
                        // Success after the chunk loop means the file is complete. App and smart
                        // app packages are closed here when the next file belongs to another
                        // package.
                        if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.Success)) {
                            // A finished app package gets index 2 set to "false" in myApps, which
                            // marks it backed up. It leaves the pending count, and it joins the
                            // total only if it was not already counted as uploaded before this
                            // run.
                            if (oFile.isAppFile()) {
                                oG9Log.Log("UploadHandler : startUpload :: Check if Package Finish or Not " + oFile.getPackageName());
                                if (mPendingFilesList.size() != nStartIndex + 1) {
                                    if (oFile.getPackageName() != null && !oFile.getPackageName().equalsIgnoreCase(mPendingFilesList.get(nStartIndex + 1).getPackageName())) {
                                        oG9Log.Log("UploadHandler : startUpload :: finish package name corrupted ==> false Normal upload:: " + oFile.getPackageName());
                                        AppsDetails.set(2, "false");
                                        myApps.put(oFile.getPackageName(), AppsDetails);
                                        mDataStorage.writeMyApps(myApps);

                                        isNewPackage = true;
                                        mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                        if (!AllpackagesUploaded.contains(oFile.getPackageName())) {
                                            mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                            int newValue = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")).intValue() + 1;
                                            mSharedPreferences.setPreferences("UploadedApps", String.valueOf(newValue));
                                        }
                                        oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
                                        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, oFile.getAppName());
                                    }
                                } else {
                                    oG9Log.Log("UploadHandler : startUpload :: finish package name corrupted ==> false Normal upload:: " + oFile.getPackageName());
                                    AppsDetails.set(2, "false");
                                    myApps.put(oFile.getPackageName(), AppsDetails);
                                    mDataStorage.writeMyApps(myApps);

                                    isNewPackage = true;

                                    mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                    if (!AllpackagesUploaded.contains(oFile.getPackageName())) {
                                        mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                        int newValue = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")).intValue() + 1;
                                        mSharedPreferences.setPreferences("UploadedApps", String.valueOf(newValue));
                                    }
                                    oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
                                    UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, oFile.getAppName());
                                }
                            }
                            // Closing a smart app package clears its corrupted flag. It is added
                            // to the total only if it was not already in smartAppsPackagesUploaded
                            // at the start of the run.
                            if (isSmartAppFile) {
                                oG9Log.Log("UploadHandler : startUpload :: Check if Smart App Package Finish or Not " + oFile.getPackageName());
                                if (nStartIndex != mPendingFilesList.size() - 1) {
                                    if (oFile.getPackageName() != null && !oFile.getPackageName().equalsIgnoreCase(mPendingFilesList.get(nStartIndex + 1).getPackageName())) {
                                        oG9Log.Log("UploadHandler : startUpload :: finish Smart App package name corrupted ==> false Normal upload:: " + oFile.getPackageName());
                                        mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                        if (!smartAppsPackagesUploaded.contains(oFile.getPackageName())) {
                                            mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                        }
                                        UploadedSmartApp smartApp = mapUploadedSmartApps.get(oFile.getPackageName());
                                        smartApp.setIsCorrupted(false);
                                        mDataStorage.vWriteSmartAppsUploadedList(mapUploadedSmartApps);
                                    }
                                } else {
                                    oG9Log.Log("UploadHandler : startUpload :: finish All files, Smart App package name corrupted ==> false Normal upload:: " + oFile.getPackageName());
                                    mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                    if (!smartAppsPackagesUploaded.contains(oFile.getPackageName())) {
                                        mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                    }
                                    UploadedSmartApp smartApp = mapUploadedSmartApps.get(oFile.getPackageName());
                                    smartApp.setIsCorrupted(false);
                                    mDataStorage.vWriteSmartAppsUploadedList(mapUploadedSmartApps);
                                }
                            }
                            // The highlighted flag is read before the store row is deleted, so it
                            // can be copied to the uploaded record. A missing row or a read error
                            // gives false.
                            G9File oPendingFile   = null;
                            try {
                                oPendingFile = mDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
                            }catch (Exception ex) {
                                oG9Log.Log("UploadHandler::oGetFileInfoFromDB:: Getting pending file Exception:: "+ex.getMessage());
                            }
                            boolean isHighlited  = false;
                            if(oPendingFile == null){

                            }else{
                                oG9Log.Log("UploadHandler::oGetFileInfoFromDB:: Got File:: "+oPendingFile.getFileVirtualPath());
                                isHighlited = oPendingFile.getIsHighlited();
                            }

                            mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                            oG9Log.Log("UploadHandler : " + oFile.getName() + " Removed From Upload DB");

                            // Counts toward the completion notification every non-app file, and
                            // app files whose package is already marked finished. && binds tighter
                            // than ||, so the first test is "neither app nor smart app".
                            if (!isAppFile && !isSmartAppFile || (myApps.get(oFile.getPackageName()) != null && myApps.get(oFile.getPackageName()).get(2).equals("false"))) {
                                uploadedFilesCount++;
                                oFile.setBackupDate(new Date().getTime());
                            }
                            if (isSmartAppFile == true && mapUploadedSmartApps.get(oFile.getPackageName()).getIsCorrupted() == false) {
                                uploadedFilesCount++;
                            }

                            // Media files are added to the uploaded table under their own key, and
                            // pending and total counts change per file, but not for app files,
                            // which count per package. Non-media files take a separate path below.
                            if (bIsMediaFile(oFile)) {
                                mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.UPLOADEDFILES, isHighlited?1:0);
                                if (!isAppFile && !isSmartAppFile) {
                                    mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                    mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                }
                            } else {
                                // Non-media files (exported data) are keyed by their extension,
                                // such as "contacts", so each kind keeps a single uploaded row.
                                // The total grows only the first time a kind is uploaded. The row
                                // is replaced, the checkpoints are saved by vManageNonMediaFile,
                                // and the local export is deleted, except for app files.
                                if (!isNonMediaUploaded(oFile)) {
                                    mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                                }
                                mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                                oFile.setFileNameBase64(GSUtilities.sGetFileExtension(oFile.getName()));
                                mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.UPLOADEDFILES);
                                mDataStorage.vAddItem(oFile, DataBaseHandler.TableType.UPLOADEDFILES, -99);
                                vManageNonMediaFile(oFile);
                                if (!isAppFile) {
                                    vDeletePersonalFilesAfterUpload(oFile);
                                }
                            }

                            // Per-type progress counts one more file and its size. Exported files
                            // are skipped, because generateExportedFile already set their
                            // category's progress.
                            Enumeration.FolderType folderType = Enumeration.FolderType.values()[oFile.getFileType()];
                            if (GSUtilities.isExportedFile(oFile.getFileVirtualPath())) {
                                //Exported files are treated differently
                            } else {
                                mNumberOfUploadedFiles.put(folderType, mNumberOfUploadedFiles.get(folderType) + 1);
                                OnUploadingCountChanged(folderType, mNumberOfUploadedFiles.get(folderType), oFile.length());
                            }

                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AuthenticationError) ||
                                oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NotLatestDevice) ||
                                oUploadManager.eMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AccountExpired)) {
                            oG9Log.Log("UploadHandler : CheckPurchase ::UploadHandler::AccountExpired (2)");
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NoRootAccess)) {
                            oG9Log.Log("UploadHandler : Uploading Apps File ::UploadHandler::No Root Access ");
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                            oG9Log.Log("UploadHandler : Uploading Apps File ::UploadHandler:: Network Error");
                            break;
                        } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.ForceUpdate)) {
                            G9NotificationManager oG9NotificationManager = new G9NotificationManager(mContext);
                            oG9NotificationManager.clearNotification();
                            oG9NotificationManager.vShowNotification(Enumeration.NotificationType.ForceUpdate, mContext.getString(R.string.Notification_ForceUpdate_msg), mContext.getString(R.string.Notification_ForceUpdate_Title));
                            oG9Log.Log("UploadHandler : Uploading Apps File : UploadHandler : Force Update");
                            break;
                        } else {
                            mDataStorage.vDeleteItem(oFile, DataBaseHandler.TableType.STOREDB);
                            oG9Log.Log("UploadHandler : " + oFile.getName() + " Removed From Upload DB (494)");

                            mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
                            mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(mTotalUploadedFiles));

                            if (!isAppFile) {
                                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, oFile.getName());
                            } else {
                                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, oFile.getAppName());
                            }
                        }
                    }

                    // Skipped when a batch request already finalized the backup through
                    // doFinalizeBackup(true).
                    if (!isSetChecked) {
                        doFinalizeBackup(false);
                    }
                }
            }
        } catch (Exception e) {
            if (oUploadManager != null) {
                if (oUploadManager.eMessage != Enumeration.ErrorMessage.NoRootAccess && oUploadManager.eMessage != Enumeration.ErrorMessage.NetworkError) {
                    oUploadManager.eMessage = Enumeration.ErrorMessage.GeneralError;
                }
            }
            oG9Log.Log("UploadHandler : startUpload : " + oUtility.getErrorMessage(getClass(), e));
        }
    }

    /**
     * Groups the pending files by folder type and writes scanned counts and sizes into the
     * progress map. Selected types with nothing pending are marked NO_BACKUP_CHANGE. It returns
     * photos, videos, music and documents, then contacts, SMS, call log, calendars, bookmarks and
     * settings, then smart apps and apps last. Contacts, SMS, call log, calendars, bookmarks and
     * settings keep one file each, the last one seen.
     */
    private ArrayList<G9File> vSortFiles(ArrayList<G9File> alFileslist) {
        ArrayList<G9File> list = new ArrayList<>();

        ArrayList<G9File> imageFiles = new ArrayList<>();
        ArrayList<G9File> videoFiles = new ArrayList<>();
        ArrayList<G9File> musicFiles = new ArrayList<>();
        ArrayList<G9File> documnetFiles = new ArrayList<>();
        G9File contactFile = null;
        G9File smsFile = null;
        G9File callLogFile = null;
        G9File calenderFile = null;
        G9File bookmarkFile = null;
        G9File settingsFile = null;
        ArrayList<G9File> appsFiles = new ArrayList<>();
        ArrayList<G9File> SmartAppsFiles = new ArrayList<>();
        ArrayList<String> appsPackages = new ArrayList<>();
        long imagesFilesSize = 0L;
        long videosFilesSize = 0L;
        long musicFilesSize = 0L;
        long documentFilesSize = 0L;
        long appsFilesSize = 0L;
        long smartAppsFilesSize = 0L;

        for (G9File file : alFileslist) {
            Enumeration.FolderType type = Enumeration.FolderType.values()[file.getFileType()];
            switch (type) {
                case Contacts:
                    contactFile = file;
                    break;
                case SMS:
                    smsFile = file;
                    break;
                case CallLog:
                    callLogFile = file;
                    break;
                case Calendars:
                    calenderFile = file;
                    break;
                case BookMark:
                    bookmarkFile = file;
                    break;
                case Photos:
                    imageFiles.add(file);
                    imagesFilesSize += file.length();
                    break;
                case Music:
                    musicFiles.add(file);
                    musicFilesSize += file.length();
                    break;
                case Documents:
                    documnetFiles.add(file);
                    documentFilesSize += file.length();
                    break;
                case Video:
                    videoFiles.add(file);
                    videosFilesSize += file.length();
                    break;
                case Settings:
                    settingsFile = file;
                    break;
                case SmartApps:
                    SmartAppsFiles.add(file);
                    smartAppsFilesSize += file.length();
                    break;
                case Apps:
                    appsFiles.add(file);
                    appsFilesSize += file.length();
                    if (!appsPackages.contains(file.getPackageName()))
                        appsPackages.add(file.getPackageName());
                    break;
                // A file whose type has no group is removed from the store and left out of the
                // list.
                default:
                    oG9Log.Log("UploadHandler : vSortFiles : File type = " + file.getFileType() + "File Path = "
                            + file.getPath() + " , Type = " + type);
                    mDataStorage.vDeleteItem(file, DataBaseHandler.TableType.STOREDB);
                    break;
            }
        }
        // Walks the selected types only, so progress entries exist just for types the user chose.
        for (Enumeration.FolderType type : mapUploadedFiles.keySet()) {
            DataUploading data = mapUploadedFiles.get(type);
            switch (type) {
                case Contacts:
                    if (contactFile == null)
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case SMS:
                    if (smsFile == null)
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case CallLog:
                    if (callLogFile == null)
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Calendars:
                    if (calenderFile == null)
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case BookMark:
                    if (bookmarkFile == null)
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Settings:
                    if (settingsFile == null)
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Music:
                    if (musicFiles.size() > 0) {
                        data.setNumberOfScannedFiles(musicFiles.size());
                        data.setTotalCategorySize(musicFilesSize);
                    } else
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Video:
                    if (videoFiles.size() > 0) {
                        data.setNumberOfScannedFiles(videoFiles.size());
                        data.setTotalCategorySize(videosFilesSize);
                    } else
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Photos:
                    if (imageFiles.size() > 0) {
                        data.setNumberOfScannedFiles(imageFiles.size());
                        data.setTotalCategorySize(imagesFilesSize);
                    } else
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Documents:
                    if (documnetFiles.size() > 0) {
                        data.setNumberOfScannedFiles(documnetFiles.size());
                        data.setTotalCategorySize(documentFilesSize);
                    } else
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case SmartApps:
                    if (SmartAppsFiles.size() > 0) {
                        // All smart apps show as a single scanned item, whatever the number of
                        // packages.
                        data.setNumberOfScannedFiles(1);// hardcoded for one smart apps group
                        data.setTotalCategorySize(smartAppsFilesSize);
                    } else
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                case Apps:
                    if (appsFiles.size() > 0) {
                        // Apps show one scanned item per distinct package, not per file.
                        data.setNumberOfScannedFiles(appsPackages.size());
                        data.setTotalCategorySize(appsFilesSize);
                    } else
                        data.setStatus(BackupStatus.NO_BACKUP_CHANGE);
                    break;
                default:
                    break;
            }
        }
        // Each list holds one folder type, so the comparator sees either app files only or non-app
        // files only. App files end up grouped by package, which the batching in startUpload
        // relies on.
        Collections.sort(imageFiles, new CustomComparatorDate());
        Collections.sort(videoFiles, new CustomComparatorDate());
        Collections.sort(musicFiles, new CustomComparatorDate());
        Collections.sort(documnetFiles, new CustomComparatorDate());
        Collections.sort(appsFiles, new CustomComparatorDate());
        Collections.sort(SmartAppsFiles, new CustomComparatorDate());

        list.addAll(imageFiles);
        list.addAll(videoFiles);
        list.addAll(musicFiles);
        list.addAll(documnetFiles);

        if (contactFile != null)
            list.add(contactFile);
        if (smsFile != null)
            list.add(smsFile);
        if (callLogFile != null)
            list.add(callLogFile);
        if (calenderFile != null)
            list.add(calenderFile);
        if (bookmarkFile != null)
            list.add(bookmarkFile);
        if (settingsFile != null)
            list.add(settingsFile);

        list.addAll(SmartAppsFiles);
        list.addAll(appsFiles);
        return list;
    }

    /**
     * Runs only once the upload store is empty, so it can be called after every batch and at the
     * end of startUpload without acting twice. It clears the pending list, shows the finishing
     * state, processes deletions, uploads the local databases, records the backup times and checks
     * internal storage.
     */
    private void doFinalizeBackup(boolean isAppFinished) {
        if (mDataStorage.vReadUploadStoreCount() == 0) {
            // Clearing the list also ends startUpload's file loop when this runs from within a
            // batch request.
            mPendingFilesList.clear();
            // Only the batch path passes true. That makes startUpload skip its own final call.
            if (isAppFinished)
                isSetChecked = true;
            oG9Log.Log("UploadHandler : doFinalizeBackup : Start ");
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH_COMPLETE);
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.finalizing), mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
            CheckDeletedFiles();

            oG9Log.Log("UploadHandler : doFinalizeBackup : Upload Main Database ");
            // Each local table is uploaded under a fixed file name: the uploaded-files table and
            // the file types table on every finalize.
            mDataStorage.vUploadStoreToCloud("uploadedfile", "upload_version5.db");

            oG9Log.Log("UploadHandler : doFinalizeBackup : Upload Filetypes file ");
            mDataStorage.vUploadStoreToCloud("filetypes", "filetypes.db");

            boolean isFirstBackupCallLog = mSharedPreferences.getPreferences("first_backup_CallLog", false);
            boolean isFirstBackupSms = mSharedPreferences.getPreferences("first_backup_sms", false);
            // The exported-data database is uploaded only after a first call log or SMS backup,
            // and both flags are then cleared so it is uploaded once.
            if (isFirstBackupCallLog || isFirstBackupSms) {
                oG9Log.Log("UploadHandler : doFinalizeBackup : Upload ExportedFiles Database");
                mDataStorage.vUploadStoreToCloud("GCloudDB_ExportedData", "dataexported.db");
                mSharedPreferences.setPreferences("first_backup_CallLog", false);
                mSharedPreferences.setPreferences("first_backup_sms", false);
            }

            // Runs on its own thread, so finalizing does not wait for those uploads.
            vUploadFilesDifference();
            mDataStorage.vUploadContactsInfo();
            deleteFilesOutsidecache();

            // The app and smart app databases and their XML lists are uploaded only when this run
            // sent such files. Each flag is then cleared.
            if (isUploadContainingAppFile == true) {
                oG9Log.Log("UploadHandler : doFinalizeBackup : Upload Apps Database ");
                mDataStorage.vUploadStoreToCloud("myapps", "myapps.db");
                mDataStorage.vUploadMyAppsXMLToCloud("myapps.xml");
                isUploadContainingAppFile = false;
            }
            if (isUploadContainingSmartAppFile == true) {
                oG9Log.Log("UploadHandler : doFinalizeBackup : Upload Smart Apps Database ");
                mDataStorage.vUploadStoreToCloud("smartappsuploaded", "smtartapps.db");
                mDataStorage.vUploadStoreToCloud("smartappsselected", "selectedsmtartapps.db");
                mDataStorage.vUploadSmartAppsXMLToCloud("smartapps.xml");
                isUploadContainingSmartAppFile = false;
            }

            // "LastBackup" takes the start time saved by startUpload, or the current time when
            // none was saved. "LastBackupResume" is then set to 0 for the next backup.
            mSharedPreferences.setPreferences("LastBackup", mSharedPreferences.getPreferences("LastBackupResume", System.currentTimeMillis()));
            mSharedPreferences.setPreferences("LastBackupComplete", System.currentTimeMillis());
            mSharedPreferences.setPreferences("LastBackupResume", 0L);

            if (oUploadManager != null && oUploadManager.eMessage != Enumeration.ErrorMessage.AccountExpired && oUploadManager.eMessage != Enumeration.ErrorMessage.QuotaExceeded && oUploadManager.eMessage != Enumeration.ErrorMessage.SDNotMount) {
                updateDashboardStatusWithNextSchedule();
            }
            CheckAlmostFullInternalStorage();
            oG9Log.Log("UploadHandler : doFinalizeBackup : End ");
        }
    }

    /**
     * Uploads on a new thread every path that DataStorage reports as different. Each path is
     * marked uploaded only after its upload returns without an exception, and failures are logged
     * and skipped. The thread opens its own connection and rescans the cache folder data at the
     * end, and it can outlive the finalize call.
     */
    private void vUploadFilesDifference() {
        new Thread() {
            @Override
            public void run() {
                mDataStorage.openDBConnection();
                List<String> list = mDataStorage.getDifferentFiles();
                for (String path : list) {
                    try {
                        mDataStorage.vUploadDifferenceFiles(path);
                        mDataStorage.setFileBackItemUploaded(path);
                    } catch (Exception e) {
                        oG9Log.Log("UploadHandler : vUploadFilesDifference " + e.getMessage());
                    }
                }
                mCacheManager.reScanFolderData();
            }
        }.start();

    }

    /**
     * Deletes every top-level file in the cache folder, with no extension filter and no recursion
     * into subfolders.
     */
    private void deleteFilesOutsidecache() {
        List<File> listFiles = (List<File>) FileUtils.listFiles(new File(CacheUtil.getCacheDirectory()), null, false);
        for (File file : listFiles) {
            file.delete();
        }

    }

    /**
     * Walks the uploaded-files table once and collects three kinds of work. Old camera photos and
     * videos are deleted when cleanup is on. Rows flagged PendingDeleted are removed on the
     * server. App files of checked packages whose data folder still exists go to the app delete
     * list. After the server deletion it also sends deletions cached for other devices. Errors are
     * logged, so finalizing goes on.
     */
    @SuppressLint("NewApi")
    private void CheckDeletedFiles() {
        try {
            oG9Log.Log("UploadHandler : AppData :: Checking deleted files ");
            DeleteFilesManager oDeleteFilesManager = new DeleteFilesManager(mContext);
            HashMap<String, String> AllCheckedApp = mDataStorage.readCheckedApps();

            boolean bShouldDeleteFromCameraPhotos = oDeleteFilesManager.bShouldDeleteFromLocalPath();
            int nDeleteDaysPeriod = oUtility.getCleanUpMyAndroidPeriod();

            Cursor cursor = null;
            try {
                // If the cursor cannot be opened, the walk is skipped and only the cached
                // multi-device deletions run.
                cursor = mDataStorage.vGetDataBaseCursor();
            } catch (CustomExceptions e) {
            }
            boolean bAtLeastOnefileDeleted = false;
            boolean bPhotoesSelectedOnBackup = SharedPrefUtil.isBackupPhoto(mContext);
            boolean bVediosSelectedOnBackup = SharedPrefUtil.isBackupVideo(mContext);
            G9File test;
            List<String> listPathsDeleted = new ArrayList<>();

            if (cursor != null) {
                cursor.moveToFirst();
                do {
                    // On an empty cursor the first column read throws inside getFileFromCursor,
                    // which returns null. The continue in a do-while jumps to moveToNext, which
                    // returns false and ends the walk.
                    test = getFileFromCursor(cursor);
                    if (test == null)
                        continue;


                    //Check CMA FIRST,
                    // We must ommit files of type apps or smart apps, we should only check the photos
                    if (
                            !test.isAppFile() &&
                                    !test.isSmartAppFile() && bShouldDeleteFromCameraPhotos && (
                                    test.getFileType() == Enumeration.FolderType.Photos.ordinal() ||
                                            test.getFileType() == Enumeration.FolderType.Video.ordinal()
                            )
                            ) {
                        // Photos or videos whose type is not selected for backup are never deleted
                        // locally.
                        if ((!bPhotoesSelectedOnBackup && test.getFileType() == Enumeration.FolderType.Photos.ordinal()) || (!bVediosSelectedOnBackup && test.getFileType() == Enumeration.FolderType.Video.ordinal())) {
                            continue;
                        }

                        // Age in days of the last modification. With a cleanup period of 30 days,
                        // a photo modified 45 days ago is deleted if it still exists. The absolute
                        // value turns a date in the future into a positive age.
                        long diff = System.currentTimeMillis() - Long.parseLong(test.getLastDateModified());
                        float dayCount = Math.abs(diff / (1000.0f * 60 * 60 * 24));
                        if (dayCount > nDeleteDaysPeriod && test.exists()) {
                            try {
                                oG9Log.Log("UploadHandler : TRY Delete the photo from physical location   path :  " + test.getAbsolutePath() + "ModDate : " + test.getLastDateModified());
                                // The flag ends up true if any delete returned true. Every
                                // attempted path is listed, whatever the result.
                                if (!bAtLeastOnefileDeleted)
                                    bAtLeastOnefileDeleted = test.delete();
                                else
                                    test.delete();
                                listPathsDeleted.add(test.getPath());
                                oG9Log.Log("UploadHandler : SUCCESS Delete the photo from physical location   path :  " + test.getAbsolutePath() + "ModDate : " + test.getLastDateModified());
                            } catch (Exception e) {
                                oG9Log.Log("UploadHandler : Delete the photo from physical location  Exception .....  path :  " + test.getAbsolutePath() + "ModDate : " + test.getLastDateModified());
                            }
                        }
                    }
                    //Then normal deletion of the pending deleted files
                    if (test.getFileFlags() == Enumeration.FileFlags.PendingDeleted.ordinal()) {
                        FileInfo oDeleteFileInfo = new FileInfo();
                        oDeleteFileInfo.setFilePath(GSUtilities.sDecodeBase64(test.getFileNameBase64()).substring(1));
                        oDeleteFileInfo.getFilePathBase64();
                        oDeleteFileInfo.setLastDateModified(Long.parseLong(test.getLastDateModified()));
                        oDeleteFileInfo.setFileSize(test.getFileLength());
                        oDeleteFileInfo.setIsFolder(false);
                        oDeleteFileInfo.setPackageName("-1");
                        oDeleteFileInfo.setDeviceId(test.getDeviceId());
                        oDeleteFilesManager.alFileInfo.add(oDeleteFileInfo);
                    }
                    String sPakageName = test.getPackageName();
                    // Only unprocessed app rows are considered, and only when the package's data
                    // folder exists, the app is checked for backup, and AllowDeleteApp finds more
                    // than one entry in it.
                    if (!test.getIsProcessed())
                    {
                        if (sPakageName != null && !sPakageName.equals("-1")) {
                            if (new File("/data/data/" + sPakageName).exists()) {
                                if (AllCheckedApp.containsKey(sPakageName)) {
                                    if (AllowDeleteApp(test.getPackageName())) {// write the package
                                        test.setFileNameBase64(GSUtilities.sEncBase64(test.getFileVirtualPath().substring(1)));
                                        oDeleteFilesManager.alFileInfoApp.add(test);
                                    }
                                }
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
            GSUtilities.closeRes(cursor);
            // The first-cleanup notification is shown once, ever. Deleted images and videos are
            // removed from MediaStore by path, and the media scanner is run on the deleted paths.
            if (bAtLeastOnefileDeleted) {
                if (!mSharedPreferences.getPreferences("isFirstCleanupDone", false)) {
                    //Show Notification that first cleanup done successfully!
                    oNotificationManager.vForceShowNotification(Enumeration.NotificationType.FirstCleanUpComplete, mContext.getString(R.string.cmaFirstTimeNotificationText), mContext.getString(R.string.cmaFirstTimeNotificationTitle), true);
                    mSharedPreferences.setPreferences("isFirstCleanupDone", true);
                }
                for (String path : listPathsDeleted) {
                    try {
                        String sFileType = GSUtilities.sGetFileExtension(path);
                        //Delete File from MediaStore
                        if (UserExtensionsUtil.getImageExtensions(mContext).contains(sFileType.toLowerCase())) {
                            long Id = getMediaItemIdFromProvider(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    mContext,
                                    path
                            );
                            if (Id != -1L) {
                                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + Id);
                                mContext.getContentResolver().delete(uri, null, null);
                            }
                        }
                        if (UserExtensionsUtil.getVideoExtensions(mContext).contains(sFileType.toLowerCase())) {
                            long Id = getMediaItemIdFromProvider(
                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                    mContext,
                                    path
                            );
                            if (Id != -1L) {
                                Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + Id);
                                mContext.getContentResolver().delete(uri, null, null);
                            }
                        }
                    } catch (Exception ee) {

                    }
                }

                mScanner.scan(listPathsDeleted);
            }
            // Response 0 or 1000 counts as deleted. App rows are removed from the uploaded table,
            // while other rows are flagged Deleted.
            if (!oDeleteFilesManager.alFileInfoApp.isEmpty() || !oDeleteFilesManager.alFileInfo.isEmpty()) {
                oDeleteFilesManager.vDeleteFiles();

                switch (oDeleteFilesManager.enumDeleteFiles) {
                    case Success:
                        for (G9File oDeletedFile : oDeleteFilesManager.alFileInfoApp) {
                            oG9Log.Log("UploadHandler :: AppData :: Checking deleted files :: " + oDeletedFile.getPath() + " was deleted");
                            // The Base64 key is encoded again from the full virtual path, because
                            // the table is keyed that way, not by the shortened form used for the
                            // request.
                            oDeletedFile.setFileNameBase64(GSUtilities.sEncBase64(oDeletedFile.getFileVirtualPath()));

                            if (oDeletedFile.getDeleteResponse() == 0 || oDeletedFile.getDeleteResponse() == 1000) {
                                mDataStorage.vDeleteItem(oDeletedFile, DataBaseHandler.TableType.UPLOADEDFILES);
                            }
                        }
                        for (FileInfo DeletedFile : oDeleteFilesManager.alFileInfo) {
                            oG9Log.Log("UploadHandler :: Checking deleted files :: " + DeletedFile.getFilePath() + " was deleted");

                            if (DeletedFile.getDeleteResponse() == 0 || DeletedFile.getDeleteResponse() == 1000) {
                                mDataStorage.nUpdateDeletedItem(DeletedFile.getDeviceId(), DeletedFile, Enumeration.FileFlags.Deleted, DataBaseHandler.TableType.UPLOADEDFILES, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            // Deletions cached per device are sent under that device's ID. Entries answered 0 or
            // 1000 are removed, the device list is cleared when all succeeded, and the cache is
            // written back whatever the outcome.
            HashMap<String, ArrayList<FileInfo>> alCachedMutipleDeviceDeletedFiles = mDataStorage.vReadMulipleDeviceDeleteCacheFile();
            for (String sDeviceID : alCachedMutipleDeviceDeletedFiles.keySet()) {
                if (sDeviceID != null) {
                    try {
                        ArrayList<FileInfo> alTemp = alCachedMutipleDeviceDeletedFiles.get(sDeviceID);
                        if (alTemp.size() > 0) {
                            oDeleteFilesManager = new DeleteFilesManager(mContext);
                            try {
                                oDeleteFilesManager.alFileInfo.addAll(alTemp);
                                oDeleteFilesManager.sDeviceID = sDeviceID;
                                oDeleteFilesManager.sCurruntDeviceID = sDeviceID;
                                oDeleteFilesManager.vDeleteFiles();
                                switch (oDeleteFilesManager.enumDeleteFiles) {
                                    case Success:
                                        boolean clearAll = true;
                                        for (int i = 0; i < oDeleteFilesManager.alFileInfo.size(); i++) {
                                            if (oDeleteFilesManager.alFileInfo.get(i).getDeleteResponse() == 0 || oDeleteFilesManager.alFileInfo.get(i).getDeleteResponse() == 1000) {
                                                oG9Log.Log("UploadHandler : Checking deleted files :: " + oDeleteFilesManager.alFileInfo.get(i).getFilePath() + " was deleted");
                                                alTemp.remove(i);
                                            } else {
                                                clearAll = false;
                                            }
                                        }
                                        if (clearAll) {
                                            alCachedMutipleDeviceDeletedFiles.get(sDeviceID).clear();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            mDataStorage.vWriteMulipleDeviceDeleteCacheFile(alCachedMutipleDeviceDeletedFiles);
        } catch (Exception e) {
            oG9Log.Log("UploadHandler : AppData :: Checking deleted files :: " + e.getMessage());
        }
    }

    /**
     * Reads one row by fixed column positions, which must match the table's column order. Columns
     * 7, 14 and 18 are not read. A parse error is logged and the object built so far is returned,
     * or null if the error came before the object was created.
     */
    private G9File getFileFromCursor(Cursor cursor) {
        G9File oFile = null;
        String sFilePath = "";
        try {
            sFilePath = cursor.getString(2);
            String sFileBase64 = cursor.getString(0);
            oFile = new G9File(sFilePath);
            oFile.setChunkUploaded(Integer.parseInt(cursor.getString(1)));
            oFile.setFileNameBase64(sFileBase64);
            oFile.setFileVirtualPath(cursor.getString(15));
            oFile.setFileChunk(Integer.parseInt(cursor.getString(3)));
            oFile.setFileCount(Integer.parseInt(cursor.getString(4)));
            oFile.setUploadID(cursor.getString(5));
            oFile.setLastDateModified(cursor.getString(6));
            oFile.setFileMD5(cursor.getString(8));
            oFile.setFileLength(Long.parseLong(cursor.getString(9)));
            oFile.setAppName(cursor.getString(10));
            oFile.setPackageName(cursor.getString(11));
            oFile.setIsProcessed(Boolean.parseBoolean(cursor.getString(12)));
            oFile.setIsFolder(Boolean.parseBoolean(cursor.getString(13)));
            oFile.setBackupDate(Long.valueOf(cursor.getString(16)));
            oFile.setFileType(Integer.parseInt(cursor.getString(17)));
            oFile.setFileFlags(Integer.parseInt(cursor.getString(19)));
            oFile.setDateCreated(Long.valueOf(cursor.getString(20)));
            oFile.setDuration(Long.valueOf(cursor.getString(21)));
            oFile.setIsCamera(cursor.getInt(22) == 1);
            oFile.setLocation(cursor.getString(23));
            oFile.setIsHighlited(cursor.getInt(24) == 1);
            oFile.setDeviceId(cursor.getString(25));


            if (G9Constant.arlNonMediaType.contains(sFileBase64)) {
                String sNonMediaKey = sFileBase64 + "@" + cursor.getString(6);
            }

        } catch (Exception e) {
            oG9Log.Log("DataBaseHandler::lstGetAllFiles:: Ex:" + e.getMessage());
            oG9Log.Log("DataBaseHandler::FileName::" + sFilePath);

        }
        return oFile;

    }

    /**
     * Returns the MediaStore row ID whose DATA column equals the full path, or -1 when the
     * provider gives no cursor, no row matches, or the query throws. The image column names also
     * serve the video table, since both share the same MediaStore base columns.
     */
    private long getMediaItemIdFromProvider(Uri providerUri, Context appContext, String fileName) {

        long mediaId = -1;
        try {
            String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA};

            final Cursor cursor = appContext.getContentResolver().query(providerUri, // Which image store?
                    projection,
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{fileName}, //it needs full file path, it can get in file info above
                    null);

            if (cursor == null) {
                return -1;
            }

            if (cursor.getCount() > 0) {
                // Get the ID
                cursor.moveToFirst();
                mediaId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            }
            cursor.close();
        } catch (Exception ee) {
            return -1;
        }
        return mediaId;
    }

    public void restAllIsProcessedToFalse() {
        oG9Log.Log("UploadHandler : restAllIsProcessedToFalse :: start");
        mDataStorage.vResetAllProcessdToFalse();
    }

    /**
     * Shows the completion notification only when files were counted and the store is empty. It
     * then releases the wake lock and sets it to null, and stops the timeline service.
     */
    public void vKillUploadService() {
        // clearing counters and flags
        bUploadSkipped = false;

        if (uploadedFilesCount > 0) {
            if (mDataStorage.vReadUploadStoreCount() == 0)
                oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.UploadCompleted, uploadedFilesCount);
        }
        handleWakeLock(false);
        oWakeLock = null;
        BackupServiceUtil.stopTimelineService(mContext);
    }

    /**
     * Rounds a byte offset up to whole chunks: 10,485,760 gives 2, 10,485,761 gives 3, and 0 gives
     * 0.
     */
    private int getNumberOfIteration(long lFileLength) {
        int itrationNumber = (int) (lFileLength % MAX_BUFFER_SIZE);
        if (itrationNumber == 0)
            itrationNumber = (int) (lFileLength / MAX_BUFFER_SIZE);
        else
            itrationNumber = (int) (lFileLength / MAX_BUFFER_SIZE) + 1;
        return itrationNumber;
    }

    /**
     * Removes the local export file once it has been uploaded.
     */
    private void vDeletePersonalFilesAfterUpload(File oFile) {
        if (oFile.exists()) {
            oFile.delete();
        }
    }

    /**
     * Depends only on the backup-over-Wi-Fi setting as BackupSettingUtil reports it.
     */
    private boolean bConnectionAvialable() {
        return BackupSettingUtil.bAllowBackupOnWifi(mContext); // check if allowed to backup base on settings
    }

    public void vClearUploadStore() {
        mDataStorage.cleanUploadStore();
    }

    /**
     * Closes UploadManager's static streams and disconnects its static connection, logging any
     * exception.
     */
    public void killConnection() {
        try {
            GSUtilities.closeRes(UploadManager.oInputStream);
            GSUtilities.closeRes(UploadManager.oOutputStream);
            if (UploadManager.connection != null) {
                UploadManager.connection.disconnect();
            }
        } catch (Exception e) {
            oG9Log.Log("UploadHandler : killConnection : " + e.toString());
        }
    }

    private float getFilePercentage(long fileSize, long downloadedSize) {
        return Math.round((100 * downloadedSize) / fileSize);
    }

    /**
     * After a successful upload of exported data, copies the temporary checkpoint for that kind
     * (contacts versions and checksum, message dates, last call log ID, settings checksum) into
     * its permanent place, or clears the changed flag for calendars and bookmarks. It also records
     * the export time of that kind.
     */
    private void vManageNonMediaFile(G9File oFile) {
        String sFileExtention = GSUtilities.sGetFileExtension(oFile.getName());
        if (sFileExtention.equals("contacts")) {
            mDataStorage.vWriteContatcsVersions(mDataStorage.sReadTempContatcsVersions());
            mDataStorage.vWriteMD5FileChecksum(oFile.getFileMD5());
            oUtility.SetExportingContactTime();
        } else if (sFileExtention.equals("messages") || sFileExtention.equals("jsonmessages")) {
            mDataStorage.vWriteMessagesDates(mDataStorage.sReadTempMessagesDates());
            oUtility.SetExportingSMSTime();
        } else if (sFileExtention.equals("calendars")) {
            mSharedPreferences.setPreferences("CalendarsChanged", false);
            oUtility.SetExportingCalendarTime();
        } else if (sFileExtention.equals("bookmarks")) {
            mSharedPreferences.setPreferences("BookMarkChanged", false);
            oUtility.SetExportingBookmarksTime();
        } else if (sFileExtention.equals("settings")) {
            mDataStorage.vWriteSettingsMD5FileChecksum(oFile.getFileMD5());
            oUtility.SetExportingSettingsTime();
        } else if (sFileExtention.equals("calllog") || sFileExtention.equals("jsoncalllog")) {
            mDataStorage.vWriteCallLogLastID(mDataStorage.sReadTempCallLogLastID());
            oUtility.SetExportingCallLogsTime();
        }
    }

    /**
     * True only for an exported-data kind that already has a row in the uploaded table under its
     * extension key.
     */
    private boolean isNonMediaUploaded(G9File oFile) {
        String sFileExtention = GSUtilities.sGetFileExtension(oFile.getName());
        if (G9Constant.arlNonMediaType.contains(sFileExtention)) {
            G9File oFileFromDB = mDataStorage.oGetFileInfoFromDB(sFileExtention, DataBaseHandler.TableType.UPLOADEDFILES);
            if (oFileFromDB != null)
                return true;
        }
        return false;
    }

    /**
     * Any extension outside arlNonMediaType counts as media.
     */
    private boolean bIsMediaFile(File oFile) {
        String sFileExtention = GSUtilities.sGetFileExtension(oFile.getName());
        return !G9Constant.arlNonMediaType.contains(sFileExtention);
    }

    /**
     * Packages already backed up before this run, rebuilt by the two counting methods. A package
     * in them is not counted in the total again when it finishes.
     */
    private ArrayList<String> AllpackagesUploaded;
    private ArrayList<String> smartAppsPackagesUploaded;

    /**
     * Adds to the pending counters without resetting them: app files a/1, a/2 and b/1 add 2
     * packages and 3 files. It then rebuilds AllpackagesUploaded from the myApps entries whose
     * index 2 is "false".
     */
    public void numOfAppsAndAppFiles(HashMap<String, G9File> mapUploadStore) {
        ArrayList<String> AllpackagesStore = new ArrayList<String>();
        Object[] keys = mapUploadStore.keySet().toArray();
        for (int index = 0; index < keys.length; index++) {
            G9File oG9File = mapUploadStore.get(keys[index]);
            if (oG9File.isAppFile()) {
                if (!AllpackagesStore.contains(mapUploadStore.get(keys[index]).getPackageName())) {
                    AllpackagesStore.add(mapUploadStore.get(keys[index]).getPackageName());
                    mPendingAppsCounts++;
                }
                mPendingAppsFilesCounts++;
            }
        }

        AllpackagesUploaded = new ArrayList<String>();
        HashMap<String, ArrayList<String>> map = mDataStorage.readMyApps();
        Set<String> keysUploaded = map.keySet();
        for (String key : keysUploaded) {
            ArrayList<String> list = map.get(key);
            if (list.get(2).equalsIgnoreCase("false"))
                AllpackagesUploaded.add(key);
        }
    }

    /**
     * Same counting for smart app files. smartAppsPackagesUploaded gets every stored smart app not
     * marked corrupted.
     */
    public void numOfSmartAppsFiles(HashMap<String, G9File> mapUploadStore) {
        ArrayList<String> AllpackagesStore = new ArrayList<String>();
        Object[] keys = mapUploadStore.keySet().toArray();
        for (int index = 0; index < keys.length; index++) {
            G9File oG9File = mapUploadStore.get(keys[index]);
            if (oG9File.isSmartAppFile()) {
                if (!AllpackagesStore.contains(mapUploadStore.get(keys[index]).getPackageName())) {
                    AllpackagesStore.add(mapUploadStore.get(keys[index]).getPackageName());
                    mPendingAppsCounts++;
                }
                mPendingAppsFilesCounts++;
            }
        }

        smartAppsPackagesUploaded = new ArrayList<>();
        HashMap<String, UploadedSmartApp> map = mDataStorage.mapReadSmartAppsUploadedList();
        Set<String> keysUploaded = map.keySet();
        for (String key : keysUploaded) {
            UploadedSmartApp smartApp = map.get(key);
            if (smartApp.getIsCorrupted() == false) {
                smartAppsPackagesUploaded.add(key);
            }
        }
    }

    /**
     * True when the package's data folder lists more than one entry. A missing or unreadable
     * folder gives a null array and returns false.
     */
    public boolean AllowDeleteApp(String PackageName) {
        File packageData = new File(sDataPath + PackageName);
        File[] allFiles = packageData.listFiles();
        if (allFiles != null && allFiles.length > 1) {
            return true;
        }
        return false;
    }

    /**
     * Old size sent for a file with no earlier uploaded version.
     */
    private String firstOldSize = "-1";

    /**
     * Builds an old-size array matching the batch index by index, sends the batch in one request,
     * then hands the result to CheckAfterUploadSet, which may call back here to retry.
     */
    public void GenerateXmlAndUpload() {
        String OldSize;
        String[] oldSizesList = new String[totalfilesCountToUpload.size()];
        for (int index = 0; index < totalfilesCountToUpload.size(); index++) {
            G9File g9File = totalfilesCountToUpload.get(index);
            G9File oFileFromDB = mDataStorage.oGetFileInfoFromDBLastVersion(g9File.getFileNameBase64(), DataBaseHandler.TableType.UPLOADEDFILES);
            if (oFileFromDB != null) {
                OldSize = String.valueOf(oFileFromDB.getFileLength());
            } else {
                OldSize = firstOldSize;
            }
            oldSizesList[index] = OldSize;
        }
        oUploadManager.uploadBulkOfFiles(totalfilesCountToUpload, oldSizesList, currentAppUploadedSize);
        CheckAfterUploadSet();//check Error result
    }

    /**
     * Applies the per-file codes of a batch response. Successes move from the store to the
     * uploaded table. Network and internal errors are gathered for a resend. Login, quota and
     * expiry errors stop processing. A request that failed as a whole is retried. Every pass
     * clears the batch and then calls doFinalizeBackup(true), which acts only once the store is
     * empty.
     */
    private void CheckAfterUploadSet() {
        ArrayList<G9File> filesFailedList = new ArrayList<>();
        int numOfFiles = totalfilesCountToUpload.size();
        String errorCode;

        try {
            if (oUploadManager == null) {
                oG9Log.Log("UploadHandler : oUploadManager is Null backed up stopped ");
                throw new Exception("oUploadManager is Null");
            }

            if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.Success)) {
                nReqSetAttemptsNumber = 1;
                for (int index = 0; index < numOfFiles; index++) {
                    G9File fileFromSet = totalfilesCountToUpload.get(index);
                    errorCode = oUploadManager.filesErrorCodeMap.get(fileFromSet.getFileNameBase64());
                    int errorCodeFile;
                    // A file missing from the response map is given -1000, which CheckErrorMessage
                    // maps to FileNotFoundAccess, so its row is removed.
                    if (GSUtilities.isNullOrEmpty(errorCode)) {
                        errorCodeFile = -1000;
                    } else {
                        errorCodeFile = Integer.valueOf(errorCode);
                    }
                    Enumeration.ErrorMessage fileErrorMessage = CheckErrorMessage(errorCodeFile);
                    oG9Log.Log("UploadHandler : CheckAfterUploadSet: FileName" + fileFromSet.getAbsolutePath() + "  ErrorCode:  " + errorCodeFile);
                    if (fileErrorMessage.equals(Enumeration.ErrorMessage.Success)) {
                        // Only the batch's last file can close a package, since a batch holds a
                        // single package.
                        if (index == (totalfilesCountToUpload.size() - 1)) {
                            String packageName = fileFromSet.getPackageName();
                            CheckPackageFinished(packageName, fileFromSet.getAppName());
                        }
                        mDataStorage.vDeleteItem(fileFromSet, DataBaseHandler.TableType.STOREDB);
                        oG9Log.Log("UploadHandler : CheckAfterUploadSet : " + fileFromSet.getName() + " Removed From Upload DB (393)");

                        // Counts toward the completion notification only once the package is
                        // marked finished, which for the last file happened just above.
                        if ((myApps.get(fileFromSet.getPackageName()) != null && myApps.get(fileFromSet.getPackageName()).get(2).equals("false"))) {
                            uploadedFilesCount++;
                            fileFromSet.setBackupDate(new Date().getTime());
                        }

                        mDataStorage.vAddItem(fileFromSet, DataBaseHandler.TableType.UPLOADEDFILES, -99);
                        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, fileFromSet.getAppName());
                    } else {
                        if (fileErrorMessage.equals(Enumeration.ErrorMessage.AuthenticationError) ||
                                fileErrorMessage.equals(Enumeration.ErrorMessage.NotLatestDevice)) {
                            // Sets StopBackup so startUpload leaves its loop at the next file, and
                            // logs the user out.
                            StopBackup = true;
                            UserUtil.logout(mContext);
                            break;
                        } else if (fileErrorMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                            mSharedPreferences.setPreferences("QuotaExceeded", true);
                            isQuotaExceeded();
                            break;
                        } else if (fileErrorMessage.equals(Enumeration.ErrorMessage.FileNotFound)) {
                            mDataStorage.vDeleteItem(fileFromSet, DataBaseHandler.TableType.STOREDB);
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : " + fileFromSet.getName() + " Removed From Upload DB (371)");
                        } else if (fileErrorMessage.equals(Enumeration.ErrorMessage.AccountExpired)) {
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet:: AccountExpired:: FileEMessage = AccountExpired:: Checking subscriprion");
                            PurchaseCheck check = new PurchaseCheck(mContext);
                            check.QueryPurchases(true);
                            if (mSharedPreferences.getPreferences("isExpired", false)) {
                                try {
                                    oG9Log.Log("UploadHandler : CheckAfterUploadSet::AccountExpired = true");
                                    oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.AccountExpired, uploadedFilesCount);
                                    UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
                                } catch (Exception e2) {
                                    oG9Log.Log("UploadHandler : CheckAfterUploadSet : AccountExpired : Exception : " + oUtility.getErrorMessage(getClass(), e2));
                                }
                                break;
                            }
                        }
                        else if (fileErrorMessage.equals(Enumeration.ErrorMessage.NoRootAccess)) {
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : No Root Access " + fileFromSet.getAppName());
                            // Thrown to the catch below, which keeps NoRootAccess instead of
                            // GeneralError.
                            throw new CustomExceptions(Enumeration.ErrorMessage.NoRootAccess.ordinal(), "No Root Access Line_1868");
                        } else if (fileErrorMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : NetworkError : " + fileFromSet.getName());
                            filesFailedList.add(fileFromSet);
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : Could not upload file " + fileFromSet.getName() + " with Network Exception");
                        } else if (fileErrorMessage.equals(Enumeration.ErrorMessage.InternalException)) {
                            filesFailedList.add(fileFromSet);
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : Could not upload file " + fileFromSet.getName() + " Internal Exception");
                        } else if (fileErrorMessage.equals(Enumeration.ErrorMessage.FileNotFoundAccess)) {
                            mDataStorage.vDeleteItem(fileFromSet, DataBaseHandler.TableType.STOREDB);
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : " + fileFromSet.getName() + " Removed From UploadStore DB");
                            if (index == (totalfilesCountToUpload.size() - 1)) {
                                String packageName = fileFromSet.getPackageName();
                                CheckPackageFinished(packageName, fileFromSet.getAppName());
                            }
                        } else {
                            //unknown Error
                            mDataStorage.vDeleteItem(fileFromSet, DataBaseHandler.TableType.STOREDB);
                            oG9Log.Log("UploadHandler : CheckAfterUploadSet : " + fileFromSet.getName() + " Removed From Upload DB (494)");
                            mSharedPreferences.setPreferences("PendingFile", String.valueOf(mPendingFiles));
                            mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(mTotalUploadedFiles));
                        }
                    }
                }
                if (filesFailedList.size() == 0) {
                    nSetAttemptsNumber = 1;
                }
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AuthenticationError) ||
                    oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NotLatestDevice)) {
                StopBackup = true;
                UserUtil.logout(mContext);
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.QuotaExceeded)) {
                mSharedPreferences.setPreferences("QuotaExceeded", true);
                isQuotaExceeded();
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.AccountExpired)) {
                oG9Log.Log("UploadHandler : CheckAfterUploadSet : AccountExpired MultipleFiles:: oUploadManager.eMessage = AccountExpired:: Checking subscriprion");
                PurchaseCheck check = new PurchaseCheck(mContext);
                check.QueryPurchases(true);
                if (mSharedPreferences.getPreferences("isExpired", false)) {
                    try {
                        oG9Log.Log("UploadHandler : CheckAfterUploadSet : AccountExpired = true");
                        oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.AccountExpired, uploadedFilesCount);
                        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
                    } catch (Exception e2) {
                        oG9Log.Log("UploadHandler : CheckAfterUploadSet : AccountExpired : Exception :" + oUtility.getErrorMessage(getClass(), e2));
                    }
                }
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.NetworkError)) {
                oG9Log.Log("UploadHandler : CheckAfterUploadSet : NetworkError : Multiple Files request ");
                // The whole batch is sent again after a 1 second pause, up to four times. After
                // that the batch is dropped and its rows stay in the store.
                if (nReqSetAttemptsNumber < 5) {
                    nReqSetAttemptsNumber++;
                    if (oUploadManager != null) {
                        synchronized (oUploadManager) {
                            oUploadManager.wait(1000L);
                            GenerateXmlAndUpload();//try again with all files
                        }
                    }
                } else {
                    oG9Log.Log("UploadHandler : CheckAfterUploadSet : Request not success After 5 attempts reason: server 5 time respond with internal exception");
                    totalfilesCountToUpload.clear();
                    nReqSetAttemptsNumber = 1;
                }
            } else if (oUploadManager.eMessage.equals(Enumeration.ErrorMessage.InternalException)) {
                oG9Log.Log("UploadHandler : CheckAfterUploadSet : Internal Exception : Multiple Files request ");
                if (nReqSetAttemptsNumber < 5) {
                    nReqSetAttemptsNumber++;
                    if (oUploadManager != null) {
                        synchronized (oUploadManager) {
                            oUploadManager.wait(1000L);
                            GenerateXmlAndUpload();//try again with all files
                        }
                    }
                } else {
                    oG9Log.Log("UploadHandler : CheckAfterUploadSet : Request not success After 5 attempts reason: server 5 time respond with internal exception");
                    totalfilesCountToUpload.clear();
                    nReqSetAttemptsNumber = 1;
                }
            }
            // The batch and its size are cleared in every case, before failed files are put back
            // for a resend.
            totalfilesCountToUpload.clear();
            totalFilesSizeToUpload = 0;
            if (filesFailedList.size() > 0) { //Not Success
                // Files that failed on their own are resent as a new batch after 1 second, up to
                // four times, and then dropped for this run.
                if (nSetAttemptsNumber < 5) {
                    totalfilesCountToUpload.addAll(filesFailedList);
                    nSetAttemptsNumber++;
                    if (oUploadManager != null) {
                        synchronized (oUploadManager) {
                            oUploadManager.wait(1000L);
                            GenerateXmlAndUpload();//try again with the failed files
                        }
                    }
                } else {
                    oG9Log.Log("UploadHandler : CheckAfterUploadSet : Could not upload file Set After 5 attempts reason: server 5 time respond with internal exception");
                    totalfilesCountToUpload.clear();
                    nSetAttemptsNumber = 1;
                }
            }
            doFinalizeBackup(true);
        } catch (Exception e) {
            if (oUploadManager.eMessage != Enumeration.ErrorMessage.NoRootAccess) {
                oUploadManager.eMessage = Enumeration.ErrorMessage.GeneralError;
            }
            oG9Log.Log("UploadHandler : CheckAfterUploadSet :  : " + oUtility.getErrorMessage(getClass(), e));
        }
    }

    /**
     * Decides whether the batch just sent ended its package by comparing with the file right after
     * the batch. For example, with fileIndex 1 at nStartIndex 7 in a list of 8, the batch ended
     * the list, so the package is closed. In a longer list, index 8 is compared instead. Closing
     * marks myApps index 2 "false", lowers the pending count and counts the package once.
     */
    private void CheckPackageFinished(String packageName, String AppName) {
        oG9Log.Log("UploadHandler : CheckPackageFinished :: Check if Package Finish or Not " + packageName);
        if (fileIndex == 0) {
            FileIndexPreviosAdd = nStartIndex - 1;
        } else {
            FileIndexPreviosAdd = nStartIndex;
        }
        if (FileIndexPreviosAdd != mPendingFilesList.size() - 1) {
            if (!packageName.equals(mPendingFilesList.get(nStartIndex + fileIndex).getPackageName())) {
                oG9Log.Log("UploadHandler : CheckPackageFinished :: finish package name corrupted ==> false Multiple upload :: " + packageName);
                AppsDetails.set(2, "false");
                myApps.put(packageName, AppsDetails);
                mDataStorage.writeMyApps(myApps);
                isNewPackage = true;//for next one

                mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
                if (!AllpackagesUploaded.contains(packageName)) {
                    mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                    int newValue = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")).intValue() + 1;
                    mSharedPreferences.setPreferences("UploadedApps", String.valueOf(newValue));
                }

                oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, AppName);
            }
        } else {
            oG9Log.Log("UploadHandler : CheckPackageFinished :: finish package name corrupted ==> false Multiple upload :: " + packageName);
            AppsDetails.set(2, "false");
            myApps.put(packageName, AppsDetails);
            mDataStorage.writeMyApps(myApps);
            isNewPackage = true;//for next one
            mSharedPreferences.setPreferences("PendingFile", String.valueOf(--mPendingFiles));
            if (!AllpackagesUploaded.contains(packageName)) {
                mSharedPreferences.setPreferences("TotalUploaded", String.valueOf(++mTotalUploadedFiles));
                int newValue = Integer.valueOf(mSharedPreferences.getPreferences("UploadedApps", "0")).intValue() + 1;
                mSharedPreferences.setPreferences("UploadedApps", String.valueOf(newValue));
            }
            oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, mContext.getString(R.string.notification_PendingFile) + mPendingFiles, mContext.getString(R.string.notification_TitleUpload), Boolean.valueOf(false));
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, AppName);
        }
    }

    /**
     * Maps the server's numeric codes to ErrorMessage values. -1000 is the code
     * CheckAfterUploadSet uses for a file missing from the response, and codes not listed give
     * NotSet.
     */
    private Enumeration.ErrorMessage CheckErrorMessage(int errorcode) {
        Enumeration.ErrorMessage eMessage = Enumeration.ErrorMessage.NotSet;
        switch (errorcode) {
            case 0:
                eMessage = Enumeration.ErrorMessage.Success;
                break;
            case 1000:
                eMessage = Enumeration.ErrorMessage.IoError;
                break;
            case 1001:
                eMessage = Enumeration.ErrorMessage.MisMatchOffset;
                break;
            case 1002:
                eMessage = Enumeration.ErrorMessage.AccountProblem;
                break;
            case 1003:
                eMessage = Enumeration.ErrorMessage.ServiceError;
                break;
            case 1004:
                eMessage = Enumeration.ErrorMessage.QuotaExceeded;
                break;
            case 1005:
                eMessage = Enumeration.ErrorMessage.ConnectionError;
                break;
            case 1006:
                eMessage = Enumeration.ErrorMessage.InternalException;
                break;
            case 1007:
                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                break;
            case 1008:
                eMessage = Enumeration.ErrorMessage.InvalidXml;
                break;
            case 1009:
                eMessage = Enumeration.ErrorMessage.DBError;
                break;
            case 1010:
                eMessage = Enumeration.ErrorMessage.LogError;
                break;
            case 1011:
                eMessage = Enumeration.ErrorMessage.InvalidDataType;
                break;
            case 1012:
                eMessage = Enumeration.ErrorMessage.DangerousRquest;
                break;
            case 1013:
                eMessage = Enumeration.ErrorMessage.AmazonException;
                break;
            case 1014:
                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                break;
            case 1015:
                eMessage = Enumeration.ErrorMessage.AuthenticationError;
                break;
            case 1016:
                eMessage = Enumeration.ErrorMessage.AccountQuotaExceeded;
                break;
            case 1017:
                eMessage = Enumeration.ErrorMessage.AccountDeleted;
                break;
            case 1018:
                eMessage = Enumeration.ErrorMessage.MisMatchChunkSize;
                break;
            case 1019:
                eMessage = Enumeration.ErrorMessage.InvalidTimeStamp;
                break;
            case 1020:
                eMessage = Enumeration.ErrorMessage.AccountExpired;
                break;
            case 1021:
                eMessage = Enumeration.ErrorMessage.RequiredMemberNotSent;
                break;
            case 1022:
                eMessage = Enumeration.ErrorMessage.MissingChunk;
                break;
            case 1023:
                eMessage = Enumeration.ErrorMessage.NotLatestDevice;
                break;
            case -1000:
                eMessage = Enumeration.ErrorMessage.FileNotFoundAccess;
                break;
            default:
                eMessage = Enumeration.ErrorMessage.NotSet;
                break;
        }
        return eMessage;
    }

    /**
     * Does nothing and returns false when "PlanCapacity" is "0". Otherwise it clears two
     * notifications, then shows the trial or the purchased quota message depending on the trial
     * flag and store flags, and broadcasts STORAGE_FULL.
     */
    private boolean isQuotaExceeded() {
        if (mSharedPreferences.getPreferences("PlanCapacity", "").equals("0")) {
            return false;
        }
        oNotificationManager.clearNotification(101);
        oNotificationManager.clearNotification(102);
        if (mSharedPreferences.getPreferences("isTrail", true) && oUtility.getStoreFlags() == 0) {
            oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.QuotaExceeded, 0);
        } else {
            oNotificationManager.vShowMemoriesNotifications(Enumeration.NotificationType.QuotaExceededPurchased, 0);
        }
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.STORAGE_FULL);
        oG9Log.Log("UploadHandler : isQuotaExceeded :: Storage is full");
        return true;
    }

    /**
     * SystemClock.sleep blocks without throwing InterruptedException, so a wait cannot be cut
     * short by an interrupt.
     */
    private void vWaitTime(long time) {
        SystemClock.sleep(time);
    }


    /**
     * Runs only until the "MultipleDeviceMigration" preference is set, which happens only on error
     * code 0. For code 1008 it fills device details and copies the device, retrying once after 5
     * seconds if a CustomExceptions with code 1011 is thrown. The copy path returns its own result
     * without setting the preference, so migration is tried again on the next run. Any other
     * result returns false and ends startBackUp.
     */
    private boolean handleMultipleDevicesMigration() {
        boolean migrated = true;
        if (!mSharedPreferences.getPreferences("MultipleDeviceMigration", false)) {
            oG9Log.Log("UploadHandler : handleMultipleDevicesMigration : start ");
            UserManager oUserManager = new UserManager(mContext);
            oUserManager.vMigrateUser();
            if (oUserManager.nErrorCode == 0) {
                mSharedPreferences.setPreferences("MultipleDeviceMigration", true);
                oUserManager.vAuthenticateChart();
            } else {
                if (oUserManager.nErrorCode == 1008) {
                    try {
                        vPrepareLogin(oUserManager);
                        return copyDeviceAndAuthenticate(oUserManager);
                    } catch (CustomExceptions e) {
                        if (e.getErrorCode() == 1011) {
                            try {
                                vWaitTime(5 * 1000);
                                return copyDeviceAndAuthenticate(oUserManager);
                            } catch (CustomExceptions e1) {
                                migrated = false;
                            }
                        }
                    }
                }
                migrated = false;
            }
        }
        return migrated;
    }

    /**
     * Authenticates only when copying the device returned error code 0. Otherwise it returns false
     * with no exception.
     */
    private boolean copyDeviceAndAuthenticate(UserManager oUserManager) throws CustomExceptions {
        boolean authenticated = false;
        oUserManager.vCopyDevice();
        if (oUserManager.nErrorCode == 0) {
            oUserManager.vAuthenticateChart();
            authenticated = true;
        }
        return authenticated;
    }

    /**
     * Fills the UserManager fields that describe the device before the copy request: brand, model,
     * OS release, identifiers, connection type, time zone, saved battery level and locale name.
     */
    private void vPrepareLogin(UserManager oUserManager) {
        oUserManager.sManufacturer = Build.BRAND;
        oUserManager.sModelNumber = Build.MODEL;
        oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
        oUserManager.sSerialNumber = oUtility.sGetPhoneSerialNumber();
        oUserManager.sIMEI = oUtility.sGetPhoneIMEI();
        oUserManager.sConnectionType = oUtility.sGetConnectionType();
        oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
        oUserManager.sBatteryLevel = String.valueOf(mSharedPreferences.getPreferences("BatteryLevel", -1));
        oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
    }

    /**
     * A wake lock counts acquire and release calls by default. Acquiring only when it is not held,
     * and releasing only when it is held, keeps the calls balanced when this runs more than once.
     */
    private void handleWakeLock(boolean acquire) {
        if (oWakeLock != null) {
            synchronized (oWakeLock) {
                if (oWakeLock != null) {
                    if (acquire && !oWakeLock.isHeld()) {
                        oWakeLock.acquire();
                    } else if (!acquire && oWakeLock.isHeld()) {
                        oWakeLock.release();
                    }
                }
            }
        }
    }

    private void updateDashboardStatusWithNextSchedule() {
        oUtility.handleDahsboardStatusfinally(mContext);
    }

    /**
     * While the scanner runs, backup is always allowed. Otherwise the Wi-Fi setting is checked
     * first and sets "ResumeBackup", then the charger setting, which sets bUploadSkipped.
     */
    private boolean allowBackup() {
        if (!BackupServiceUtil.isScannerRunning(mContext)) {
            if (!bConnectionAvialable()) {
                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.WAITING_FOR_WIFI_CONNECTION);
                G9SharedPreferences.getInstance(mContext).setPreferences("ResumeBackup", true);
                return false;
            }
            if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
                UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.PLUG_CHARGER);
                bUploadSkipped = true;
                return false;
            }
        }
        return true;
    }

    /**
     * Starts a package's detail list as name, size, "true" meaning in progress, and the icon flag.
     * The flag is reused when myApps already records "true", and otherwise the icon is uploaded
     * now. The list is saved at once and the package's upload counter is reset.
     */
    private void handleNewApp(G9File oFile) {
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.UPLOADING, oFile.getAppName());
        AppsDetails = new ArrayList<String>();
        AppsDetails.add(oFile.getAppName());
        AppsDetails.add(packagesSizes.get(oFile.getPackageName()));
        AppsDetails.add("true");

        if (myApps.get(oFile.getPackageName()) != null && myApps.get(oFile.getPackageName()).get(3).equals("true")) {
            AppsDetails.add("true");
        } else {
            oG9Log.Log("UploadHandler : handleNewApp : Start Upload App Icon :: " + oFile.getPackageName());
            boolean isUploaded = GSUtilities.vUploadAppIconToCloud(oFile.getPackageName(), mContext, mDataStorage);
            AppsDetails.add(String.valueOf(isUploaded));
        }

        myApps.put(oFile.getPackageName(), AppsDetails);
        mDataStorage.writeMyApps(myApps);
        isNewPackage = false;
        currentAppUploadedSize.set(0);
    }

    /**
     * Shows the storage-almost-full notification only when cleanup is off, its wizard was never
     * completed, at least 70% of internal blocks are used, the first backup is at least 14 days
     * old, and photos or videos are selected. For example, 100,000 blocks with 25,000 free means
     * 75,000 used, which is not below 70,000.
     */
    private void CheckAlmostFullInternalStorage() {
        try {
            boolean enableCleanUp = oUtility.isCleanUpMyAndroidEnabled();
            boolean cmaWizardDone = mSharedPreferences.getPreferences("CmaWizardDone", false);
            if (!enableCleanUp && !cmaWizardDone) {
                StatFs stat = new StatFs(StorageUtil.getInternalSdcardPath());
                long totalBlocks = stat.getBlockCount();
                long usedBlocks = totalBlocks - stat.getAvailableBlocks();
                if (!(usedBlocks < (totalBlocks * 0.7))) {
                    oDBHandler.openDBConnection();
                    long firstBackupDate = oDBHandler.getMillisDateCreated("min", "uploadedfile");
                    oDBHandler.vCloseDBConnection();
                    // 14 days × 86,400,000 ms per day.
                    long twoWeeksinMilis = 1209600000;//86400000 * 14
                    if ((System.currentTimeMillis() - firstBackupDate) >= twoWeeksinMilis) {
                        boolean bPhotoesSelected = SharedPrefUtil.isBackupPhoto(mContext);
                        boolean bVediosSelected = SharedPrefUtil.isBackupVideo(mContext);
                        if (bPhotoesSelected || bVediosSelected) {
                            oNotificationManager.vForceShowNotification(Enumeration.NotificationType.InternalStorageAlmostFull, mContext.getString(R.string.cmaNotificationText), mContext.getString(R.string.cmaNotificationTitle), true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            oG9Log.Log("UploadHandler: CheckAlmostFullInternalStorage: " + e.toString());
        }
    }

    /**
     * Checks the permission without asking the user, and logs the permission name when it is
     * denied.
     */
    private boolean checkPermissionAtAll(PermissionsUtil.GPermissions permissions) {
        if (!permissionsUtil.checkPermissionWithOutRequest(permissions.getPerName())) {
            try {
                oG9Log.Log(" " + permissions.getPerName(), "checkPermissionAtAll() Upload Handler ::: Denied");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Exports the data for contacts, SMS, call log, calendars, bookmarks or settings into a file,
     * if the matching permission is granted. Bookmarks and settings need none. Without permission,
     * the file passed in is returned as is.
     */
    private G9File generateExportedFile(G9File oFile) {
        Enumeration.FolderType type = Enumeration.FolderType.values()[oFile.getFileType()];

        switch (type) {
            case Contacts:
                if (checkPermissionAtAll(PermissionsUtil.GPermissions.CONTACTS_PERMISSION))
                    oFile = oExportedDataManager.exportContacts(oFile);
                break;
            case SMS:
                if (checkPermissionAtAll(PermissionsUtil.GPermissions.SMS_PERMISSION))
                    oFile = oExportedDataManager.exportSms(oFile);
                break;
            case CallLog:
                if (checkPermissionAtAll(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION))
                    oFile = oExportedDataManager.exportCalls(oFile);
                break;
            case Calendars:
                if (checkPermissionAtAll(PermissionsUtil.GPermissions.CALENDAR_PERMISSION))
                    oFile = oExportedDataManager.exportCalendars(oFile);
                break;
            case BookMark:
                oFile = oExportedDataManager.exportBookmarks(oFile);
                break;
            case Settings:
                oFile = oExportedDataManager.exportSetting(oFile);
                break;
            default:
                break;
        }
        // A missing or empty export is marked Success ahead of the chunk loop. Otherwise the
        // export is counted as 75% of the category's progress: a 1,000 byte export gives a total
        // of 4,000 bytes, with 3,000 already counted done.
        if (!oFile.exists() || oFile.isEmpty()) {
            oUploadManager.eMessage = Enumeration.ErrorMessage.Success;
        } else {
            rwl.readLock().lock();
            try {
                float uploadingPercent = 0.25f;//25%
                DataUploading data = mapUploadedFiles.get(type);
                long totalUploadSize = (long) (oFile.length() / uploadingPercent);
                long exportingDataSize = (long) ((1 - uploadingPercent) * totalUploadSize);
                data.setTotalCategorySize(totalUploadSize);
                data.setSuccessUploadedSize(exportingDataSize);
                data.setCurrentUploadingFileSize(0L);
                sendRefreshBroadcast(BackupStatus.UPLOADING);
            } finally {
                rwl.readLock().unlock();
            }
        }
        return oFile;
    }

    @Override
    public void OnStatusChanged(BackupStatus status) {
        rwl.readLock().lock();
        try {
            for (DataUploading data : mapUploadedFiles.values()) {
                if (data.getStatus() != BackupStatus.NO_BACKUP_CHANGE) {
                    data.setStatus(status);
                }
            }
        } finally {
            rwl.readLock().unlock();
        }
        sendRefreshBroadcast(status, true);
    }

    @Override
    public void OnScanningCountChanged(Enumeration.FolderType type, int scanCount) {
        rwl.readLock().lock();
        try {
            DataUploading data = mapUploadedFiles.get(type);
            if (data != null)
                data.setNumberOfScannedFiles(scanCount);
        } finally {
            rwl.readLock().unlock();
        }
        sendRefreshBroadcast(BackupStatus.SCANNING);
    }

    @Override
    public void OnTotalUploadSizeChanged(Enumeration.FolderType type, long totalUploadSize) {
        rwl.readLock().lock();
        try {
            DataUploading data = mapUploadedFiles.get(type);
            if (data != null)
                data.setTotalCategorySize(totalUploadSize);
        } finally {
            rwl.readLock().unlock();
        }
        sendRefreshBroadcast(BackupStatus.UPLOADING);
    }

    @Override
    public void OnUploadingCountChanged(Enumeration.FolderType type, int uploadCount, long fileSize) {
        rwl.readLock().lock();
        try {
            DataUploading data = mapUploadedFiles.get(type);
            if (data != null) {
                data.setNumberOfUploadedFiles(uploadCount);
                data.setSuccessUploadedSize(data.getSuccessUploadedSize() + fileSize);
                data.setCurrentUploadingFileSize(0L);
            }
        } finally {
            rwl.readLock().unlock();
        }
        sendRefreshBroadcast(BackupStatus.UPLOADING);
    }

    @Override
    public void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType type, long uploadedSize) {
        rwl.readLock().lock();
        try {
            DataUploading data = mapUploadedFiles.get(type);
            if (data != null)
                data.setCurrentUploadingFileSize(uploadedSize);
        } finally {
            rwl.readLock().unlock();
        }
        sendRefreshBroadcast(BackupStatus.UPLOADING);
    }

    @Override
    public void OnDataTypeStatusChanged(Enumeration.FolderType type, BackupStatus status) {
        rwl.readLock().lock();
        try {
            DataUploading data = mapUploadedFiles.get(type);
            if (data != null)
                data.setStatus(status);
        } finally {
            rwl.readLock().unlock();
        }
        sendRefreshBroadcast(status);
    }

    /**
     * Each selected type starts as BACKUP_STARTED with its name and image resources and a sort
     * order taken from the folder type.
     */
    private void initMapUploadedFiles() {
        // categories without backup changes will be cached here and not showed in uploads progress UI
        // but, showed in backup_finish_screen with specific details like videos size, contacts count, etc..
        List<Enumeration.FolderType> folderTypeScanner = BackUpManager.getFolderTypeSelected(mContext);
        mapUploadedFiles = new LinkedHashMap<>();
        for (Enumeration.FolderType folderType : folderTypeScanner) {
            DataUploading data = new DataUploading()
                    .setResName(folderType.getResStringId())
                    .setResDrawableName(folderType.getResImageId())
                    .setStatus(BackupStatus.BACKUP_STARTED)
                    .setSortOrder(folderType);
            mapUploadedFiles.put(folderType, data);
        }
    }

    /**
     * Builds the map on first use, so a caller never gets null.
     */
    public LinkedHashMap<Enumeration.FolderType, DataUploading> getMapUploadedFiles() {
        if (mapUploadedFiles == null)
            initMapUploadedFiles();
        return mapUploadedFiles;
    }

    private void sendRefreshBroadcast(BackupStatus status) {
        sendRefreshBroadcast(status, false);
    }

    /**
     * Drops broadcasts closer than 300 ms to the last one sent unless forced. Calls at 1,000,
     * 1,200 and 1,350 ms send the first and the third. A dropped update is not sent later.
     */
    private void sendRefreshBroadcast(BackupStatus status, boolean forceUpdate) {
        // throttle broadcasts because intents are expensive
        // assuming that the user don't need updates faster than 3 times in a sec.
        if (forceUpdate || System.currentTimeMillis() >= (lastTimeBroadcastSent + 300)) {
            lastTimeBroadcastSent = System.currentTimeMillis();
            UiBroadcastReceiver.vFillIntentData(mContext, status);
        }
    }

    /**
     * Orders app files by package name, ignoring case, and oldest first within a package, so each
     * package's files are adjacent. Smart app files are ordered the same way. Other files are
     * ordered newest first: creation dates 300, 100 and 200 sort as 300, 200, 100. A non-app file
     * compared with an app file sorts first.
     */
    public class CustomComparatorDate implements Comparator<G9File> {
        @Override
        public int compare(G9File o1, G9File o2) {
            if (o1.isAppFile() || o1.isSmartAppFile() || o2.isAppFile() || o2.isSmartAppFile()) {
                if (o1.isAppFile() && o2.isAppFile()) {
                    if (o1.getPackageName().equals(o2.getPackageName()))
                        return (o1.getDateCreated() <= o2.getDateCreated()) ? (o1.getDateCreated() < o2.getDateCreated()) ? -1 : 0 : 1;
                    else
                        return o1.getPackageName().compareToIgnoreCase(o2.getPackageName());
                } else if (o1.isSmartAppFile() && o2.isSmartAppFile()) {
                    if (o1.getPackageName().equals(o2.getPackageName()))
                        return (o1.getDateCreated() <= o2.getDateCreated()) ? (o1.getDateCreated() < o2.getDateCreated()) ? -1 : 0 : 1;
                    else
                        return o1.getPackageName().compareToIgnoreCase(o2.getPackageName());
                } else if (!o1.isAppFile() && !o1.isSmartAppFile()) {
                    return -1;
                }
            } else {
                return (o1.getDateCreated() >= o2.getDateCreated()) ? (o1.getDateCreated() > o2.getDateCreated()) ? -1 : 0 : 1;
            }
            return 1;
        }
    }

    /**
     * Takes the files of a cancelled upload out of the upload store.
     */
    public void vRemoveFilesFromUploadStore(CancelUploadFilesEvent event) {
        // A null map means nothing to remove. Each FileInfo is deleted from the store by its own
        // key.
        if (event.getListFiles() == null) {
            return;
        }
        for (FileInfo fileInfo : event.getListFiles().values()) {
            mDataStorage.vDeleteItem(fileInfo, DataBaseHandler.TableType.STOREDB);
        }
    }

    /**
     * An instant upload of new photos starts only while no backup runs.
     */
    public boolean bshouldStartInstantUploadThread() {
        return !BackupServiceUtil.isBackupRunning(mContext);
    }

    /**
     * Uploads what the instant backup put in the upload store.
     */
    public void vManageInstantUpload() {
        // An empty store is skipped. Otherwise the same startUpload path as a full backup sends
        // what the instant backup stored.
        HashMap<String, G9File> store = mDataStorage.readUploadStore();
        if (!store.isEmpty()) {
            startUpload(store);
        }
    }
}
