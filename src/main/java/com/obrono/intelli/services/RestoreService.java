/*
 * Runs a restore job as an Android service. onStartCommand reads the GUID and download-folder
 * flag, takes a partial wake lock and starts a worker thread. That thread stops the backup
 * service, then builds one list of restore objects from pending database rows and paged server
 * link requests. startDownloading downloads each object through RestoreHandler with retries,
 * recording results in the database and in counters. Progress leaves through a lock-guarded static
 * snapshot read by getProgressStats, UI broadcasts and a notification. onDestroy turns the
 * counters into a final status in shared preferences, and a static running flag stops startService
 * from launching a second job.
 */
package com.obrono.intelli.services;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.ExportedTypesRestoreListener;
import com.obrono.intelli.entities.FileRestoreInfo;
import com.obrono.intelli.entities.RestoreHandlerListener;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.fragments.RestoreProgressFragment;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.RestoreHandler;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.MediaScanner;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SessionInfoUtils.MachineInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetHotStorageDownloadLinks_API;
import com.obrono.intelli.zoolz_inteli_apis.InitiateColdJob_API;
import com.google.gson.Gson;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The service is passed to RestoreHandler as both arguments ahead of the flag, and the listener
 * callbacks near the end turn its reports into stats, notifications and broadcasts.
 */
public class RestoreService extends Service implements ExportedTypesRestoreListener, RestoreHandlerListener {
    public static final int mNotificationId = 167;
    /**
     * Static so other components can check it without a service reference; set true at the start
     * of onStartCommand and false in onDestroy, and startService returns early while it is true.
     */
    private static boolean IsRunning;
    /**
     * Action for the local broadcast that StopService sends and serviceStoppedReceiver handles;
     * prefixed with the package name so it is specific to this app.
     */
    private static final String STOP_RESTORE_SERVICE_BROADCAST = AppUtil.getCurrentAppPackageName() + ".stopRestoreService";
    /**
     * True is it is to show notification updates for restore service.
     */
    private static boolean shouldUpdateNotifications = true;
    /**
     * Latest progress snapshot, replaced as a whole by saveProgressStats; static so
     * getProgressStats can serve it to callers outside the service.
     */
    private static ArrayList<String> progressStats = new ArrayList<>();
    /**
     * Guards the swap of progressStats between the worker thread that writes it and outside
     * callers that read it.
     */
    private static ReadWriteLock rwl = new ReentrantReadWriteLock();
    /**
     * Set from outside through setPreparigForShare; when true its wording takes priority over
     * every other title in progress and finish notifications.
     */
    private static boolean isPreparigForShare = false;
    /**
     * Set by stopRestoreService; read by the worker thread before each object and after each
     * download attempt, and by onDestroy to skip the final status and finish notification.
     */
    public boolean isServiceStopping;
    private final String TAG = getClass().getSimpleName();
    G9Log mG9Log;
    Context mContext;
    NotificationCompat.Builder mBuilder;
    ArrayList<String> mNotificationDataObject;
    G9NotificationManager mNotificationManager;
    ArrayList<G9RestoreObject> mRestoreObjects;
    /**
     * Time stamp of the current restore job, stored with each restored file record.
     */
    private long mCurrentRestoreJobTimeStamp;
    /**
     * Counts objects downloaded successfully; sent in the final stats broadcast.
     */
    private int successCount = 0;
    /**
     * Counts failed objects and failed link requests; any value above zero makes the final status
     * a failure.
     */
    private int failedCount = 0;
    /**
     * Network failures since the last success; every success resets it to zero, so it measures a
     * consecutive run, and five in a row end the download loop.
     */
    private int failedNetworkCount = 0;
    /**
     * Starts at 1 and grows by one per success, so it reads as the ordinal of the file in
     * progress; after the last of N files succeeds it holds N+1.
     */
    int mCurrentProgressCount = 1;
    /**
     * Sum of sizes of objects already restored; used as the completed-bytes figure in progress
     * stats.
     */
    long mCurrentProgressSize = 0;
    /**
     * Grows as rows with download URLs are loaded and again by each link response's totalFileSize.
     */
    long totalRestoreSize = 0;
    /**
     * Paging marker sent with each link request; held at "0" between listings and set to the
     * server's MarkerID header only while more pages remain.
     */
    String markerId = "0";
    /**
     * Set once, after all link requests, to the final size of mRestoreObjects.
     */
    int totalRestoreCount = 0;
    boolean targetIsDownloadFolder;
    private RestoreHandler mRestoreHandler;
    private String GUID;
    private PowerManager.WakeLock wakeLock;
    /**
     * Shared by onUpdateProgress and onImportProgress, so both kinds of update together pass at
     * most once every 300 ms.
     */
    private long lastUpdateTime = 0;
    /**
     * Set when any system file succeeds or fails, which switches the final status to the
     * system-restore variants.
     */
    private boolean isSystemFileRestore = false;
    private MediaScanner mediaScanner;

    /**
     * Object being downloaded; onImportProgress reads its name and size, so it is set before the
     * handler is asked to download it.
     */
    private G9RestoreObject mCurrentObjectInstance;
    /**
     * When false and the target is the download folder, notifications use download wording instead
     * of restore wording.
     */
    private boolean restoreServiceStartedFromRestoreFragment = false;

    /*
     * ===========================================================================*
     * Overrides
     * ============================================================================
     */

    public void onCreate() {
        // Builds the initial notification data: index 0 is a state tag, 1 the icon resource id as
        // text, 2 the title and 3 the body; later updates keep this layout.
        super.onCreate();
        mContext = this;
        mNotificationManager = new G9NotificationManager(mContext);
        mNotificationDataObject = new ArrayList<>();
        mNotificationDataObject.add(0, "Preparing");
        mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
        mNotificationDataObject.add(2, getString(R.string.general_preparing));
        mNotificationDataObject.add(3, getString(R.string.preparing_your_files_for_restore));
        // From Android O on the service is launched with startForegroundService, so it has to call
        // startForeground; older versions only show the notification, and only while updates are
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification n = mNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, mNotificationDataObject, NOTIFICATION_ID, false);
            startForeground(NOTIFICATION_ID, n);
        } else if (shouldUpdateNotifications) {
            mNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, mNotificationDataObject, NOTIFICATION_ID, true);
        }
    }

    /**
     * Each start stamps a new job time, which every restored-file record from this run carries.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setServiceRunning(true);
        mCurrentRestoreJobTimeStamp = System.currentTimeMillis();
        // Get GUID from intent
        if (intent != null && intent.getExtras() != null) {
            GUID = intent.getStringExtra("GUID");
            targetIsDownloadFolder = intent.getBooleanExtra("IsDownloadFolder", false);
            restoreServiceStartedFromRestoreFragment = intent.getBooleanExtra("RestoreStartedFromRestoreFragment", false);
            // An empty GUID falls back to this device's machine GUID, which the download loop
            // later compares against to decide whether failed files are recorded.
            if (AppUtil.isNullOrEmpty(GUID))
                GUID = new MachineInfoUtil(mContext).getMchGUID();
            SharedPrefUtil.setRestoreTargetIsDownloadFolder(mContext, targetIsDownloadFolder);
            SharedPrefUtil.setRestoreGUID(mContext, GUID);

            mG9Log = G9Log.getInstance(mContext, this.getClass());
            // The logger, handler and scanner are created only on this path, and
            // handleStartService, the download loop and stopRestoreService all use them.
            mRestoreHandler = new RestoreHandler(this, this, targetIsDownloadFolder);
            mediaScanner = new MediaScanner(getApplicationContext());
            //Register stop receiver
            LocalBroadcastManager.getInstance(this).registerReceiver(serviceStoppedReceiver, new IntentFilter(STOP_RESTORE_SERVICE_BROADCAST));
            // Start service :)

            final PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the worker thread downloads with the
            // screen off; onDestroy releases it.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RestoreService");
            wakeLock.acquire();

            // Returns at once; the work runs on the thread started there.
            handleStartService();
        } else {
            // Without extras there is nothing to restore, so the service stops right away.
            stopSelf();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }


    /**
     * Stops showing restore notifications; from Android O on they stay shown.
     */
    public static void doNotShowNotifications() {
        // The flag is static, so the choice lasts for this and later services until onDestroy sets
        // it back to true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            shouldUpdateNotifications = true;
        } else {
            shouldUpdateNotifications = false;
        }

    }

    /**
     * Does all restore work off the main thread and stops the service from its finally block, so
     * onDestroy runs after both success and failure.
     */
    private void handleStartService() {
        mG9Log.Log(TAG, ":: Restore Started :: ");
        mG9Log.Log(TAG, ":: ShouldResumeRestore :: " + SharedPrefUtil.shouldResumeRestoreService(mContext));
        /* Do restore in background in separated thread */
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    /* Stop backup service to avoid conflicts */
                    if (BackupService.isServiceRunning()) {
                        // stopBackupService only requests a stop, so the loop below polls every
                        // 100 ms for at most 5000 ms (50 polls) and then carries on even if backup
                        // is still running.
                        BackupControlUtil.stopBackupService(mContext, getClass());
                        /* Time out before continue restoring */
                        int mTotalAwaitTime = 5000;
                        int mTotalWaitPeriod = 0;
                        while (BackupService.isServiceRunning()
                                && (mTotalWaitPeriod < mTotalAwaitTime))
                        /* To don't block whole application wait only for small time and try again stopping service */
                        {
                            Thread.sleep(100);
                            mTotalWaitPeriod += 100;
                        }
                    }

                    /* Restore service will use restore list on DB,
                     * there are two list one for normal files need to restore with Id on server
                     * and another for files needs to get URL's from server
                     * as we need to maintain the same type of list we need first get ID's of normal files and get URL's
                     * so we have one list with one type for progress bar (restore)
                     * we will load from RestorePendingItems and restore them
                     *
                     */
                    mRestoreObjects = new ArrayList<>();
                    // Static flag cleared for this run; any link response that reports cold
                    // folders sets it again.
                    RestoreProgressFragment.hasColdFolders = false;

                    // Rows that already have download URLs come first and their sizes are summed
                    // here; link responses later add their own totalFileSize, so each source's
                    // size is counted where it is loaded.
                    mRestoreObjects.addAll(DataStorage.getRestorePendingFilesWithDownloadURL(mContext));

                    for (G9RestoreObject restoreObject : mRestoreObjects) {
                        totalRestoreSize += restoreObject.getObjectSize();
                    }

                    // Versioned rows need one link request per file and version, since each call
                    // carries a single file id and version number.
                    Cursor restorePendingFilesWithVersions = DataStorage.getRestorePendingFileWithVersions(mContext);
                    if (restorePendingFilesWithVersions != null) {
                        try {
                            if (restorePendingFilesWithVersions.moveToFirst()) {
                                do {
                                    String fileId = restorePendingFilesWithVersions.getString(restorePendingFilesWithVersions.getColumnIndex("fileIDOnServer"));
                                    int versionNo = restorePendingFilesWithVersions.getInt(restorePendingFilesWithVersions.getColumnIndex("versionNo"));
                                    // A failed link request throws here. It is counted as a
                                    // failure and the remaining versioned rows are still fetched.
                                    try {
                                        getDownloadLinks(fileId, versionNo);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Resetting the marker keeps a half-finished page listing
                                        // from carrying into the next row's request.
                                        markerId = "0";
                                        failedCount++;
                                    }
                                } while (restorePendingFilesWithVersions.moveToNext());
                            }
                        } catch (Exception e) {
                            // A cursor error ends the versioned pass but not the job; the cursor
                            // is closed either way.
                            e.printStackTrace();
                        } finally {
                            restorePendingFilesWithVersions.close();
                        }
                    }


                    // Unversioned ids go in one batched request. Unlike the versioned pass, a
                    // failure here is not caught locally: it reaches the outer catch, so no files
                    // are downloaded this run and one failure is counted.
                    ArrayList<String> filesIds = DataStorage.getRestorePendingFileIDsOnServer(mContext);
                    if (filesIds.size() > 0) {
                        getDownloadLinks(filesIds);
                    }


                    // Counted after all link requests because those add hot files to the list.
                    totalRestoreCount = mRestoreObjects.size();


                    mG9Log.Log(TAG, "Total restore objects count :: " + mRestoreObjects.size() + " ::");
                    // A stop requested while links were being gathered skips downloading entirely.
                    if (totalRestoreCount > 0 && !isServiceStopping) {
                        startDownloading();
                    }
                    //Clean up after the restore finished
                    RestoreUtility.handleRestoreFinishedCleanup(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    failedCount++;
                } finally {
                    // stopForeground(false) keeps the notification on screen so
                    // showFinishNotification can replace it; stopSelf leads to onDestroy.
                    stopForeground(false);
                    stopSelf();
                }
            }
        }).start();

    }

    /**
     * Stop receiver for the broadcasting from UI
     */
    BroadcastReceiver serviceStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRestoreService();
        }
    };

    /**
     * Called by broadcastReceiver when user tries to stop service from UI
     */
    public void stopRestoreService() {
        // Sets the flag the worker thread polls, then passes the stop on to RestoreHandler.
        mG9Log.Log("--0Restore Service", "Stop Service Requested");
        isServiceStopping = true;
        mRestoreHandler.stopRestore();
    }

    /**
     * Writes a finished snapshot first, so readers of getProgressStats see the end state even when
     * the user stopped the job.
     */
    public void onDestroy() {
        /** Stop service **/
        saveProgressStats(Enumeration.RestoreStatus.RESTORE_FINISHED, "", 0, 0, 0, 0, 0, 0, false, Enumeration.FileType.NotSet, 0, 0);
        // A user stop clears the notification and leaves the final status in preferences
        // untouched.
        if (!isServiceStopping) {

            UIBroadcastReceiver.getInstance(mContext).sendBroadcastToUIForRestore(this, Enumeration.RestoreStatus.RESTORE_FINISHED);

            if (failedCount > 0) {
                // With failures, the status depends on the consecutive network run: fewer than
                // five that do not cover every object gives a general failure, otherwise a network
                // failure. Example: three objects all failing on the network leave the count at 3,
                // equal to the list size, so the status is RESTORE_NETWORK. System-file runs use
                // the system variant in both branches.
                if (failedNetworkCount < 5 && failedNetworkCount != mRestoreObjects.size()) {
                    if (isSystemFileRestore)
                        SharedPrefUtil.setFinalRestoreStatus(mContext, Enumeration.RestoreResult.SYSTEM_RESTIRE_FAILED);
                    else
                        SharedPrefUtil.setFinalRestoreStatus(mContext, Enumeration.RestoreResult.RESTORE_FAILED);
                } else {
                    if (isSystemFileRestore)
                        SharedPrefUtil.setFinalRestoreStatus(mContext, Enumeration.RestoreResult.SYSTEM_RESTIRE_FAILED);
                    else
                        SharedPrefUtil.setFinalRestoreStatus(mContext, Enumeration.RestoreResult.RESTORE_NETWORK);
                }

            } else {
                // Update Restore Device status in shared pref.
                if (isSystemFileRestore)
                    SharedPrefUtil.setFinalRestoreStatus(mContext, Enumeration.RestoreResult.SYSTEM_RESTORE_SUCCESS);
                else
                    SharedPrefUtil.setFinalRestoreStatus(mContext, Enumeration.RestoreResult.RESTORE_SUCCESS);
                // Only a fully successful run triggers cleanup from here.
                RestoreUtility.handleRestoreFinishedCleanup(mContext);
            }

            showFinishNotification();

        } else
            mNotificationManager.clearNotification(NOTIFICATION_ID);

        // Cleared before the stats broadcast, so a receiver that checks isServiceRunning when it
        // arrives already sees false.
        setServiceRunning(false);
        // Restores the default so the next run shows notifications unless doNotShowNotifications
        // is called again.
        shouldUpdateNotifications = true;
        UIBroadcastReceiver.getInstance(mContext).sendBroadcastToUIForRestore(this.getApplicationContext(), Enumeration.RestoreStatus.RESTORE_SENDING_STATS,
                successCount, failedCount, mCurrentProgressCount, totalRestoreSize);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStoppedReceiver);
        // Null when the intent had no extras, since the lock is only created on that path.
        if (wakeLock != null)
            wakeLock.release();
        super.onDestroy();
    }

    /*
     * ===========================================================================*
     * Service operations
     * ============================================================================
     */


    /**
     * Get download Link for this file from server .
     *
     * @param FilesIdOnServer id of the file on the server
     * @param versionNo       version of the file to restore
     */
    private void getDownloadLinks(final String FilesIdOnServer, final int versionNo) {
        final AtomicReference<ServerResponse> serverResponse = new AtomicReference<>();
        final GetHotStorageDownloadLinks_API GetDownloadLinksAPI = new GetHotStorageDownloadLinks_API(this);

        final ArrayList<FileRestoreInfo> mFileRestoreInfoList = DataStorage.getRestorePendingFileInfoOnServer(mContext);
        GetDownloadLinksAPI.setMarkerId(markerId);
        GetDownloadLinksAPI.setHeaderParameters(GUID, 0, 100, FilesIdOnServer, versionNo, mFileRestoreInfoList);
        GetDownloadLinksAPI.useSyncHTTPClient();
        GetDownloadLinksAPI.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse mServerResponse) {
                        // A JobID other than the hot-restore ordinal means the server opened a
                        // cold job, which is started on the server before the hot files are added.
                        if (!mServerResponse.getHeaders().get("JobID").equals(String.valueOf(Enumeration.RestoreType.HOT_RESTORE.ordinal()))) {
                            initiateColdJob(mServerResponse.getHeaders().get("JobID"));
                        }
                        mRestoreObjects.addAll(GetDownloadLinksAPI.getHotFileList());
                        // Any response that reports cold folders sets the flag for this run.
                        if (GetDownloadLinksAPI.hasColdFolder())
                            RestoreProgressFragment.hasColdFolders = true;

                        totalRestoreSize = totalRestoreSize + GetDownloadLinksAPI.totalFileSize;
                        // Stored so the check after sendRequest sees this page's outcome; the
                        // nested call for the next page keeps its own reference.
                        serverResponse.set(mServerResponse);
                        if (GetDownloadLinksAPI.isThereMore()) {
                            markerId = mServerResponse.getHeaders().get("MarkerID");
                            getDownloadLinks(FilesIdOnServer, versionNo);
                        } else
                            markerId = "0";
                    }

                    @Override
                    public void onFailedResponse(ServerResponse mServerResponse) {
                        serverResponse.set(mServerResponse);
                    }
                }).sendRequest();

        if (serverResponse.get().getState() != ServerResponse.ResponseState.Success)
            //Failed to get download links :(
            throw new RuntimeException(serverResponse.get().getErrorMsg());

    }

    /**
     * Initiate the job of cold files.
     *
     * @param JobID id of the cold restore job
     */
    private void initiateColdJob(String JobID) {
        // Sends a synchronous request to start the cold job; its response is not checked, so the
        // link request carries on either way.
        InitiateColdJob_API mInitiateColdJob_API = new InitiateColdJob_API(mContext);
        mInitiateColdJob_API.useSyncHTTPClient();
        mInitiateColdJob_API.setHeader(JobID).sendRequest();
    }

    /**
     * Get download Link for this file from server .
     *
     * @param FilesIdsOnServer ids of the files on the server
     */

    private void getDownloadLinks(final ArrayList<String> FilesIdsOnServer) {
        final AtomicReference<ServerResponse> serverResponse = new AtomicReference<>();

        final ArrayList<FileRestoreInfo> mFileRestoreInfoList = DataStorage.getRestorePendingFileInfoOnServer(mContext);
        final GetHotStorageDownloadLinks_API GetDownloadLinksAPI = new GetHotStorageDownloadLinks_API(this);
        GetDownloadLinksAPI.setMarkerId(markerId);
        GetDownloadLinksAPI.setHeaderParameters(GUID, 0, 100, FilesIdsOnServer, mFileRestoreInfoList);
        GetDownloadLinksAPI.useSyncHTTPClient();
        GetDownloadLinksAPI.setListener(new ResponseListener() {
                    @Override
                    public void onSuccessResponse(ServerResponse mServerResponse) {
                        if (!mServerResponse.getHeaders().get("JobID").equals(String.valueOf(Enumeration.RestoreType.HOT_RESTORE.ordinal()))) {
                            initiateColdJob(mServerResponse.getHeaders().get("JobID"));
                        }
                        mRestoreObjects.addAll(GetDownloadLinksAPI.getHotFileList());
                        if (GetDownloadLinksAPI.hasColdFolder())
                            RestoreProgressFragment.hasColdFolders = true;
                        totalRestoreSize = totalRestoreSize + GetDownloadLinksAPI.totalFileSize;
                        serverResponse.set(mServerResponse);
                        if (GetDownloadLinksAPI.isThereMore()) {
                            markerId = mServerResponse.getHeaders().get("MarkerID");
                            getDownloadLinks(FilesIdsOnServer);
                        } else
                            markerId = "0";
                    }

                    @Override
                    public void onFailedResponse(ServerResponse mServerResponse) {
                        serverResponse.set(mServerResponse);
                    }
                }).sendRequest();

        if (serverResponse.get().getState() != ServerResponse.ResponseState.Success)
            //Failed to get download links :(
            throw new RuntimeException(serverResponse.get().getErrorMsg());

    }

    /**
     * Start downloading all pending file and send progress update for each one
     *
     */
    private void startDownloading() {
        // The start broadcast goes out before sorting and cleanup, so the UI switches to progress
        // state as soon as downloading begins.
        mG9Log.Log(TAG, " :: startDownloading  started ::");
        UIBroadcastReceiver.getInstance(mContext).sendBroadcastToUIForRestore(mContext, Enumeration.RestoreStatus.RESTORE_STARTED);

        //Sort Restore objects to the largest file first descending
        Collections.sort(mRestoreObjects, new Comparator<G9RestoreObject>() {
            // Orders by size, largest first: sizes 5, 20 and 10 become 20, 10, 5, and equal sizes
            // compare as 0. Explicit comparisons avoid the overflow that subtracting long sizes
            // into an int could cause.
            public int compare(G9RestoreObject lhs, G9RestoreObject rhs) {
                if (lhs.getObjectSize() > rhs.getObjectSize())
                    return -1;
                else if (lhs.getObjectSize() < rhs.getObjectSize())
                    return 1;
                else
                    return 0;
            }
        });

        for (int i = 0; i < mRestoreObjects.size(); i++) {

            mG9Log.Log(TAG, " Tracer:: startDownloading  started restoreObject::= " + new Gson().toJson(mRestoreObjects.get(i)));

            // Keeps only the text before the first asterisk in the name and local path, so
            // "a.jpg*x" becomes "a.jpg"; a value without an asterisk is unchanged.
            mRestoreObjects.get(i).setObjectName(mRestoreObjects.get(i).getObjectName().split("\\*")[0]);
            mRestoreObjects.get(i).setLocalPath(mRestoreObjects.get(i).getLocalPath().split("\\*")[0]);

        }
        // Set once five network failures in a row occur, ending the loop before the next object.
        boolean stopSevice = false;
        for (int i = 0; i < mRestoreObjects.size(); ++i) {
            try {
                //Check if restore service is requested to stop
                if (isServiceStopping || stopSevice)
                    break;
                G9RestoreObject restoreObject = mRestoreObjects.get(i);
                //Set current object for the import progress update.
                mCurrentObjectInstance = restoreObject;

                //Retry file download up to 10 times, waiting 3 seconds before every retry
                ServerResponse serverResponse;
                // attempts counts calls already made; a failure below 10 sleeps 3 seconds and
                // retries, so one object gets at most 10 calls and 27 seconds of waiting.
                int attempts = 0;
                while (true) {
                    try {
                        if (attempts > 0)
                            Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    serverResponse = mRestoreHandler.manageDownloadFile(restoreObject);
                    //If restore service requested to stop, don't retry download attempts
                    if (isServiceStopping)
                        break;
                    // A stop request breaks out before the attempt is counted, and the switch
                    // below still handles whatever that last call returned.
                    attempts++;
                    if (serverResponse.getState() != ServerResponse.ResponseState.Success) {

                        // Every failed attempt reports RETRYING to the UI, including the last one
                        // before giving up.
                        UIBroadcastReceiver.getInstance(mContext).sendBroadcastToUIForRestore(mContext, Enumeration.RestoreStatus.RETRYING, totalRestoreSize, true);
                        broadcastProgressUpdate(Enumeration.RestoreStatus.RETRYING, restoreObject, 0, restoreObject.getObjectSize(), false, restoreObject.getFileType(), 0, 0);
                        if (attempts < 10)
                            continue;
                    }
                    break;
                }
                // States other than those listed leave every counter unchanged.
                switch (serverResponse.getState()) {
                    case Success:
                        // Reset failed network count
                        failedNetworkCount = 0;
                        // Increase size
                        mCurrentProgressCount++;
                        // Advances both the file ordinal and the completed size before
                        // broadcasting, so the update shows this file as done.
                        mCurrentProgressSize += restoreObject.getObjectSize();
                        broadcastProgressUpdate(Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, restoreObject, 0, restoreObject.getObjectSize(), true, restoreObject.getFileType(), 0, 0);

                        // Delete the object from the pending restore items
                        DBManager.getInstance(mContext).deleteRestorePendingItem(restoreObject.getServerPath());
                        //Don't put system or exported files in the restored files table
                        if (!restoreObject.isSystemFile() && !restoreObject.isExportedType()) {
                            // The pending row is deleted for every successful object, but only
                            // regular files are recorded as restored and handed to the media
                            // scanner.
                            restoreObject.setRestoreResult(Enumeration.RestoreResult.RESTORE_SUCCESS);
                            restoreObject.setRestoreJobDate(mCurrentRestoreJobTimeStamp);
                            DBManager.getInstance(mContext).insertRestoredFiles(restoreObject);
                            mediaScanner.scan(restoreObject.getLocalPath());
                        }
                        if (restoreObject.isSystemFile())
                            isSystemFileRestore = true;
                        successCount++;
                        break;
                    case ServiceError:
                    case GeneralError:
                    case NetworkError:
                        // Only network errors feed the consecutive run; service and general errors
                        // count as failures but leave the run unchanged.
                        if (serverResponse.getState() == ServerResponse.ResponseState.NetworkError) {
                            ++failedNetworkCount;
                            if (failedNetworkCount >= 5)
                                stopSevice = true;
                        }
                        failedCount++;
                        if (!restoreObject.isSystemFile()) {
                            if (!restoreObject.isExportedType()) {
                                // Failed regular files are recorded only when restoring this
                                // device's own backup, judged by comparing the job GUID with the
                                // machine GUID.
                                if (GUID.equals(new MachineInfoUtil(mContext).getMchGUID())) {
                                    restoreObject.setRestoreResult(Enumeration.RestoreResult.RESTORE_FAILED);
                                    restoreObject.setRestoreJobDate(mCurrentRestoreJobTimeStamp);
                                    DBManager.getInstance(mContext).insertRestoredFiles(restoreObject);
                                }
                            }
                        }
                        if (restoreObject.isSystemFile())
                            isSystemFileRestore = true;
                        break;
                }
            } catch (Exception e) {
                // An exception on one object is logged and the loop moves on; it is not added to
                // failedCount.
                mG9Log.Log("Restore Service",
                        "startDownloading :: Exception while downloading File index = " + i + ", Exception = " + AppUtil.getErrorMessage(getClass(), e));
            }
        }

        mG9Log.Log("Restore Service", "Download finished!");
    }

    /**
     * Sends one update to the stats snapshot, the notification and a UI broadcast; job-wide size
     * and counts come from the fields, not the arguments.
     */
    private void broadcastProgressUpdate(Enumeration.RestoreStatus restoreStatus, G9RestoreObject object, long objectProgress, long objectTotal, boolean succeeded, Enumeration.FileType fileType, int currentProgress, int totalProgress) {
        saveProgressStats(restoreStatus, object.getDisplayName(), objectProgress, objectTotal, mCurrentProgressSize, totalRestoreSize, mCurrentProgressCount, totalRestoreCount, succeeded, fileType, currentProgress, totalProgress);
        updateNotification(objectProgress, objectTotal, object.getDisplayName(), mCurrentProgressCount, totalRestoreCount, false, object);

        UIBroadcastReceiver.getInstance(mContext).sendBroadcastToUIForRestore(mContext, restoreStatus, objectTotal, succeeded);
    }

    /**
     * Set restore service state
     *
     * @param isRunning is service running or not
     */
    public static void setServiceRunning(boolean isRunning) {
        IsRunning = isRunning;
    }

    /**
     * Returns restore service state
     *
     * @return Restore service state
     */
    public static boolean isServiceRunning() {
        return IsRunning;
    }

    /**
     * Shows nothing once mCurrentProgressCount exceeds the total, which happens after the last
     * file succeeds: with 3 files the count reaches 4 and updates stop. Title priority is share,
     * then download, then import or restore. In clubbing mode the body shows import progress
     * instead of the file count.
     */
    private void updateNotification(long fileProgress, long totalfiles, final String originalPath, int count, int total, boolean clubbing, G9RestoreObject mRestoreObject) {
        if (shouldUpdateNotifications && SharedPrefUtil.isNotificaitonsEnabled(this) && (mCurrentProgressCount <= total)) {
            String textToShow;
            if (isPreparigForShare)
                textToShow = getString(R.string.preparing_for_share_title);
            else if (targetIsDownloadFolder && !restoreServiceStartedFromRestoreFragment)
                textToShow = getString(R.string.general_downloading);
            else {
                if (clubbing)
                    textToShow = getString(R.string.general_importing) + ": " + mRestoreObject.getDisplayName();
                else
                    textToShow = getString(R.string.notification_TitleRestore);
            }


            // Rebuilds the data list each time; indices 4 to 6 add total, progress and the
            // clubbing flag after the four used in onCreate.
            mNotificationDataObject = new ArrayList<>();
            mNotificationDataObject.add(0, "Progress");
            mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
            mNotificationDataObject.add(2, textToShow);
            // Example outside clubbing mode: on the second of five files the body reads "2", the
            // outOF string, then "5".
            if (clubbing)
                mNotificationDataObject.add(3, fileProgress + " " + getString(R.string.outOF) + " " + totalfiles);
            else
                mNotificationDataObject.add(3, mCurrentProgressCount + " " + getString(R.string.outOF) + " " + total);
            Log.d("Progress_Count", mCurrentProgressCount + " of " + total);

            mNotificationDataObject.add(4, String.valueOf(totalfiles));
            mNotificationDataObject.add(5, String.valueOf(fileProgress));
            mNotificationDataObject.add(6, String.valueOf(clubbing));
            mNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, mNotificationDataObject, NOTIFICATION_ID, true);
        }
    }

    /**
     * Secondary notification id shared by the foreground notification, progress updates, the
     * finish notification and the clear on a user stop.
     */
    static final private int NOTIFICATION_ID = G9NotificationManager.NotificationIDs.SecondaryNotificationId.getID();

    /**
     * Picks the title with the same priority as progress updates; any failure replaces both title
     * and message with the failure wording for that mode.
     */
    private void showFinishNotification() {
        String title = isPreparigForShare ? getString(R.string.notification_share_completed) :
                targetIsDownloadFolder && !restoreServiceStartedFromRestoreFragment ? getString(R.string.notification_download_completed) :
                        getString(R.string.notification_RestoreCompleted);
        String msg = "";
        if (failedCount > 0) {
            if (isPreparigForShare) {

                title = getString(R.string.share_prepare_failed);
                msg = getString(R.string.some_files_could_not_be_downloaded);

            } else if (targetIsDownloadFolder && !restoreServiceStartedFromRestoreFragment) {
                title = getString(R.string.download_finished_failed_title);
                msg = getString(R.string.download_finished_failed_msg);
            } else {
                title = getString(R.string.restore_finished_failed_title);
                msg = getString(R.string.restore_finished_failed_msg);
            }
        }
        mNotificationDataObject = new ArrayList<>();
        mNotificationDataObject.add(0, "Finished");
        mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
        mNotificationDataObject.add(2, title);
        mNotificationDataObject.add(3, msg);
        // A single successful file saved to the download folder adds its local path at index 4.
        if (targetIsDownloadFolder && failedCount == 0 && mRestoreObjects.size() == 1)
            mNotificationDataObject.add(4, mRestoreObjects.get(0).getLocalPath());
        // The data is built even when notifications are off, but shown only while the flag allows
        // it.
        if (shouldUpdateNotifications)
            mNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, mNotificationDataObject, NOTIFICATION_ID, true);
    }

    @Override
    public void onImportStarted(Enumeration.FileType fileType) {

    }

    /**
     * Counts the current object as already done in the completed size, so the overall figure moves
     * past it while its import runs; the import count and total go to the notification in clubbing
     * mode.
     */
    @Override
    public void onImportProgress(Enumeration.FileType fileType, int progresCount, int totalcount) {
        long progresssize = mCurrentProgressSize + mCurrentObjectInstance.getObjectSize();
        if ((System.currentTimeMillis() - lastUpdateTime) >= 300) {
            lastUpdateTime = System.currentTimeMillis();
            saveProgressStats(Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, mCurrentObjectInstance.getDisplayName(), 0, 0, progresssize, totalRestoreSize, mCurrentProgressCount, totalRestoreCount, false, fileType, progresCount, totalcount);
            updateNotification(progresCount, totalcount, mCurrentObjectInstance.getDisplayName(), mCurrentProgressCount, totalRestoreCount, true, mCurrentObjectInstance);
            UIBroadcastReceiver.getInstance(mContext).sendBroadcastToUIForRestore(mContext, Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, totalRestoreSize, false);
        }
    }

    @Override
    public void onImportFinished(Enumeration.FileType fileType) {
        // Clears the separate importing notification, not the restore notification.
        mNotificationManager.clearNotification(G9NotificationManager.NotificationIDs.ImportingNotification.getID());
    }

    /**
     * Does nothing while a job runs. Sets the resume preference before starting; from Android O on
     * it uses startForegroundService, which onCreate answers with startForeground.
     */
    public static void startService(Context context, String mGUID, boolean targetIsDownload, boolean restoreServiceStartedFromRestoreFragment) {
        if (isServiceRunning())
            return;
        Intent intent = new Intent(context, RestoreService.class);
        intent.putExtra("IsDownloadFolder", targetIsDownload);
        intent.putExtra("GUID", mGUID);
        intent.putExtra("RestoreStartedFromRestoreFragment", restoreServiceStartedFromRestoreFragment);
        SharedPrefUtil.setShouldResumeRestoreService(context, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Clears the resume preference even when no job runs; the stop broadcast goes out only while
     * one does, and serviceStoppedReceiver handles it.
     */
    public static void StopService(Context context) {
        SharedPrefUtil.setShouldResumeRestoreService(context, false);
        if (isServiceRunning()) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(STOP_RESTORE_SERVICE_BROADCAST));
        }
    }

    /**
     * @param restoreStatus            Status of the restore for the UI
     * @param currentfileName          File name for the current restoring file
     * @param currentfileProgressCount File progress for importing
     * @param currentfileTotalCount    File size total
     * @param totalProgressCount       Total progressed size
     * @param totalTotalCount          Total restore size
     * @param currentFilesCount        Number of files currently finished restoring
     * @param totalFilesCount          Total files to be restored
     * @param currentFileSucceeded     Whether the current file has finished restoring; not saved in the stats
     * @param fileType                 the type of file that triggered the update message
     * @param currentProgress          Current import progress
     * @param totalProgress            Total import progress
     */
    private void saveProgressStats(Enumeration.RestoreStatus restoreStatus, String currentfileName, long currentfileProgressCount, long currentfileTotalCount, long totalProgressCount, long totalTotalCount, int currentFilesCount, int totalFilesCount, boolean currentFileSucceeded, Enumeration.FileType fileType, int currentProgress, int totalProgress) {
        // Builds a new list rather than clearing the old one, so a list returned earlier by
        // getProgressStats is not changed by later updates. Entry order: file name, file progress,
        // file total, done size, total size, files done, files total, import progress, import
        // total, status ordinal, file type ordinal.
        rwl.writeLock().lock();
        progressStats = new ArrayList<>();
        progressStats.add(currentfileName);
        progressStats.add(String.valueOf(currentfileProgressCount));
        progressStats.add(String.valueOf(currentfileTotalCount));
        progressStats.add(String.valueOf(totalProgressCount));
        progressStats.add(String.valueOf(totalTotalCount));
        progressStats.add(String.valueOf(currentFilesCount));
        progressStats.add(String.valueOf(totalFilesCount));
        progressStats.add(String.valueOf(currentProgress));
        progressStats.add(String.valueOf(totalProgress));
        progressStats.add(String.valueOf(restoreStatus.ordinal()));
        progressStats.add(String.valueOf(fileType.ordinal()));
        rwl.writeLock().unlock();
    }

    /**
     * @return Returns the most recent set of progress stats.
     */
    public static ArrayList<String> getProgressStats() {
        // Returns the current list itself; callers read entries by the order fixed in
        // saveProgressStats.
        rwl.writeLock().lock();
        ArrayList<String> pStats = progressStats;
        rwl.writeLock().unlock();
        return pStats;
    }

    public static boolean isPreparigForShare() {
        return isPreparigForShare;
    }

    /**
     * Read when progress and finish notifications are built, so it changes their titles only if
     * set before then; nothing in this service resets it.
     */
    public static void setPreparigForShare(boolean preparigForShare) {
        isPreparigForShare = preparigForShare;
    }


    /**
     * Throttled by the shared timestamp: after an update at 1000 ms, one at 1200 ms is dropped and
     * one at 1300 ms passes, since 300 is not less than 300.
     */
    @Override
    public void onUpdateProgress(G9RestoreObject object, long currentfileProgressCount, long currentfileTotalCount, boolean currentFileSucceeded, Enumeration.FileType fileType, int currentProgress, int totalProgress) {
        if ((System.currentTimeMillis() - lastUpdateTime) >= 300) {
            lastUpdateTime = System.currentTimeMillis();
            broadcastProgressUpdate(Enumeration.RestoreStatus.RESTORE_PROGRESS_UPDATE, object, currentfileProgressCount, currentfileTotalCount, currentFileSucceeded, fileType, currentProgress, totalProgress);
        }
    }

    /**
     * Per-file results are taken from the ServerResponse that manageDownloadFile returns, not from
     * these callbacks.
     */
    @Override
    public void onFinish(G9RestoreObject object) {

    }

    @Override
    public void onFailed(ServerResponse response) {

    }

    /**
     * Started service only; binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
