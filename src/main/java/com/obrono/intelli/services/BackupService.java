/*
 * Runs one backup pass as an Android foreground service. On each start command it loads the saved
 * upload objects, builds the scanner, dedup and upload managers around them, and starts a worker
 * thread that handles pending transactions, requests the user flags and then starts the scan. It
 * passes itself to those managers and receives their scan, upload and export callbacks through the
 * interfaces it implements. It records each category's status and progress in the shared static
 * upload-object map under a read-write lock, and reports each change to the UI through
 * UIBroadcastReceiver. After the scan, pending files are sorted and uploaded, the finish path
 * reports to the server and calls stopSelf, and onDestroy releases resources and shows the closing
 * notification.
 */
package com.obrono.intelli.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.AccountStatus;
import com.obrono.intelli.entities.BackupServiceControls;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.ExportedTypesListener;
import com.obrono.intelli.entities.FileInfo;
import com.obrono.intelli.entities.G9UIObject;
import com.obrono.intelli.entities.ScannerManagerStatus;
import com.obrono.intelli.entities.SelectionObjects.G9SelectionObject;
import com.obrono.intelli.entities.UploadObjects.G9UploadObject;
import com.obrono.intelli.entities.UploadObjects.PhotosUB;
import com.obrono.intelli.entities.UploadObjects.VideosUB;
import com.obrono.intelli.entities.UploadStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.DedupManager;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.ScannerManager;
import com.obrono.intelli.managers.UploadManager;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.PendingTransactions;
import com.obrono.intelli.utility.PermissionUtil;
import com.obrono.intelli.utility.SessionInfoUtils.AccountInfoUtil;
import com.obrono.intelli.utility.SessionInfoUtils.UserInfoUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.intelli.zoolz_inteli_apis.GetUserFlags_API;
import com.obrono.intelli.zoolz_inteli_apis.UpdateBackupDate_Api;
import com.google.firebase.messaging.FirebaseMessaging;
import com.myapp.base.server_requests.ResponseListener;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class BackupService extends Service implements ScannerManagerStatus, UploadStatus, BackupServiceControls, ExportedTypesListener
{
    private G9Log mG9Log;
    /**
     * Set true in onStartCommand and false at the end of onDestroy. Other components can ask
     * isServiceRunning whether a pass is alive; because the field is static, it describes the
     * process rather than one instance.
     */
    public static boolean IsRunning = false;
    /**
     * Read and written only through the static accessors below.
     */
    public static boolean IsInitializing = false;

    private ScannerManager scannerManager;
    private UploadManager mUploadManager;
    private DedupManager mDedupManager;
    private DataStorage mDataStorage;
    private G9NotificationManager mNotificationManager;
    private UserInfoUtil mUserInfoUtil;

    /**
     * Static, so the static getBackupObjectsMap and the instance callbacks guard the same maps.
     * Callbacks that change upload objects take the write lock, and the UI getter takes the read
     * lock.
     */
    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();

    /**
     * Set by forceStopBackupService. startDedupAndUpload checks it, so a scan that finishes after
     * a stop request does not begin uploading.
     */
    private boolean isServiceStopping = false;
    /**
     * True only when the stop came through the local STOP_BACKUP_SERVICE_BROADCAST. onDestroy then
     * clears the resume-backup flag even if files are still pending.
     */
    private boolean forceStopped = false;

    // A LinkedHashMap of Enum.FileType and Object Structure that
    // needs to be Uploaded to Cloud.
    static LinkedHashMap<Enumeration.FileType, G9UploadObject> mObjectsToUploadMap = new LinkedHashMap<>();

    // A LinkedHashMap with User Interface Object List
    static LinkedHashMap<Enumeration.FileType, G9UIObject> mUIObjects;

    /**
     * Set in onCategoryUploadStarted and sent with every category and file event, so file events
     * are reported under the category last started.
     */
    private Enumeration.FileType mCurrentlyUploadingCategory = Enumeration.FileType.NotSet;

    /**
     * Partial wake lock taken in onStartCommand and released in onDestroy. It keeps the CPU
     * running during the pass while the screen is off.
     */
    private PowerManager.WakeLock wakeLock;

    // Notification Parameters
    private static final int mId = 166;
    /**
     * Set on the worker thread when no photos were recorded as uploaded before this pass.
     * onDestroy uses it to decide whether to announce the first finished backup.
     */
    private boolean isFirstBackupPhotosEver = false;

    /**
     * Channel used for the foreground notification; onCreate creates it on Android O and later.
     */
    String CHANNEL_ID = "GENIESOFT_BACKUP_NOTIFICATION_CHANNEL";


    /**
     * Local broadcast action; serviceStoppedReceiver, registered in onCreate, turns it into a
     * forced stop.
     */
    public static final String STOP_BACKUP_SERVICE_BROADCAST =
            AppUtil.getCurrentAppPackageName() + ".stopBackupService";

    /**
     * Local broadcast sent from onDestroy once the first photo backup has fully completed.
     */
    public static final String FIRST_BACKUP_FINISHED_BROADCAST =
            AppUtil.getCurrentAppPackageName() + ".FirstBackupFinished";



    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }


    /**
     * Registers the notification-tap receiver and the stop receiver, then enters the foreground.
     * After that it creates the storage, log and user-info helpers, which onStartCommand and the
     * worker thread rely on.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // The notification's content intent broadcasts "backup_data_clicked"; this receiver
        // answers by opening the dashboard.
        BackupDataBroadcastReceiver mReceiver = new BackupDataBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        intentFilter.addAction("backup_data_clicked");
        // Not exported, so only broadcasts from this app, such as the notification's pending
        // intent, reach it.
        ContextCompat.registerReceiver(this, mReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        LocalBroadcastManager.getInstance(this).registerReceiver(serviceStoppedReceiver,
                new IntentFilter(STOP_BACKUP_SERVICE_BROADCAST));

        // Notification channels exist only from API 26; on older releases NotificationCompat
        // ignores the channel id given to the builder.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.title_notifications), NotificationManager.IMPORTANCE_DEFAULT);
            // A channel with no sound keeps the ongoing backup notification silent.
            notificationChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent notificationIntent = new Intent("backup_data_clicked");
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists only from API 23, so older releases pass no flags.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntent = PendingIntent.getBroadcast(this, 0,notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        else
             pendingIntent = PendingIntent.getBroadcast(this, 0,notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(this.getString(R.string.foreground_backup_service_notification_title))
                .setSmallIcon(R.drawable.ic_notification)
                .setSound(null)
                .setContentIntent(pendingIntent)
                .setContentText(this.getString(R.string.foreground_backup_service_notification_message))
                .build();

        // Shows the notification under id 1 and keeps the service in the foreground for the whole
        // pass.
        startForeground(1,notification);

        mDataStorage = new DataStorage(this);

        mG9Log = G9Log.getInstance(this, getClass());

        mUserInfoUtil = new UserInfoUtil(this);

        mG9Log.Log("BackupService::onCreate");
    }

    /**
     * Each start builds a fresh pass. It sets the flags and preferences, takes a wake lock,
     * reloads the upload objects from DataStorage and builds the three managers around them. Then
     * handleOnStartCommand makes the UI objects and starts the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // onStartCommand runs on the main thread, so this Handler uses the main looper. The push
        // device id update therefore runs after this method returns rather than inside it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AppUtil.updatePushDeviceID(BackupService.this, true);
            }
        });
        // Marks the pass as live in both the static flag and shared preferences; onDestroy clears
        // both.
        setServiceRunning(true);
        SharedPrefUtil.setBackupRunning(BackupService.this,true);
        // This stays true after the service ends unless onDestroy finds no pending files or a
        // forced stop.
        SharedPrefUtil.setResumeBackupStatus(BackupService.this, true);

        mNotificationManager = new G9NotificationManager(BackupService.this);

        // Get PowerManager
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Create a WakeLock (PARTIAL_WAKE_LOCK: Keep CPU on)
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BackupService");

        // Acquire the lock
        wakeLock.acquire();

        // Initialize Upload Objects and it's settings
        mObjectsToUploadMap = mDataStorage.getUploadObjectsMap();

        // The DCIM-only settings default to false when the map holds no Photos or Video object.
        // When those entries exist, the casts expect them to be PhotosUB and VideosUB.
        boolean photosDCIMOnly = false;
        boolean videosDCIMOnly = false;
        if(mObjectsToUploadMap.containsKey(Enumeration.FileType.Photos))
            photosDCIMOnly = ((PhotosUB)mObjectsToUploadMap.get(Enumeration.FileType.Photos)).getDCIMOnly();

        if(mObjectsToUploadMap.containsKey(Enumeration.FileType.Video))
            videosDCIMOnly = ((VideosUB)mObjectsToUploadMap.get(Enumeration.FileType.Video)).getDCIMOnly();

        // The scanner receives the shared upload-object map and the two DCIM-only settings. The
        // service passes itself as the context and as the status listener types it implements.
        scannerManager = new ScannerManager(this, this, mObjectsToUploadMap, true,
                photosDCIMOnly, videosDCIMOnly, this);

        mDedupManager = new DedupManager(BackupService.this, this);
        // The upload manager is given the dedup manager and the exported-types listener of the
        // scanner built just above, so the scanner must be constructed first.
        mUploadManager = new UploadManager(BackupService.this, this, mDedupManager,
                scannerManager.getExportedScannerListener());


        // Replaced, not cleared, on each start, then filled by handleOnStartCommand before the
        // worker thread runs.
        mUIObjects = new LinkedHashMap<>();

        handleOnStartCommand();

        // START_STICKY asks the system to recreate the service after it is killed. The intent
        // argument is never read, so a restart with a null intent takes the same path.
        return Service.START_STICKY;
    }

    public static void setServiceRunning(boolean IsRunningValue)
    {
        IsRunning = IsRunningValue;
    }

    public static void setServiceInitializing(boolean IsInitializingValue)
    {
        IsInitializing = IsInitializingValue;
    }

    public static boolean isServiceRunning()
    {
        return  IsRunning;
    }

    public static boolean isInitializing()
    {
        return  IsInitializing;
    }

    @Override
    public void stopService() {
    }

    /**
     * The UI objects are built on the calling thread before the worker starts. This way
     * getBackupObjectsMap finds an entry for every folder type in the map from the start of the
     * pass.
     */
    private void handleOnStartCommand()
    {
        // Load the User Interface Utilities
        for(G9UploadObject object : mObjectsToUploadMap.values())
        {
            // Create and set User Interface Objects
            G9UIObject uiObject = new G9UIObject(object.getFolderType());
            // Each UI object starts with its upload object's current state; getBackupObjectsMap
            // later refreshes these same fields.
            uiObject.setImageResId(object.getDrawableResID());
            uiObject.setObjectOrder(object.getSortOrder());
            uiObject.setProgressPercentage(object.getProgressPercentage());
            uiObject.setObjectStatus(object.getCurrentStatus());
            uiObject.setStatusStringText(object.getCurrentStatusString(BackupService.this));
            // Names come from string resources, so they follow the device locale.
            uiObject.setObjectName(getString(object.getNameResID()));
            mUIObjects.put(object.getFolderType(), uiObject);
        }

        // Start Thread
        Thread handleStart = new Thread(new Runnable() {
            @Override
            public void run() {
                mG9Log.Log("BackupService:: handleStart ::Start");

                mG9Log.Log("BackupService:: Google device Token:" + FirebaseMessaging.getInstance().getToken());

                // A count of zero uploaded photos in storage marks this as the first photo backup.
                if(DataStorage.getUploadedMediaFilesCount(BackupService.this, Enumeration.FileType.Photos) == 0) {
                    isFirstBackupPhotosEver = true;
                }


                // Send Initial Call to UI
                UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                        BackupStatus.BACKUP_STARTED, null);

                // The steps below run in order on this worker thread. The user-flags request uses
                // the synchronous client, so it completes before pending files are read and the
                // scan begins.
                new PendingTransactions(BackupService.this).HandlePendingTransactions();
                GetUserFlags_API flags_api = new GetUserFlags_API(BackupService.this);
                flags_api.useSyncHTTPClient();
                flags_api.setCanStartBackup(false);
                flags_api.sendRequest();

                mDataStorage.getUploadPendingFiles();

                for (G9UploadObject uploadObject : mObjectsToUploadMap.values()) {

                    uploadObject.getObjectSize();

                }


                // When a mandatory app update is required, no scan runs. The update notification
                // is shown and the finish path runs at once, which reports to the server and stops
                // the service.
                if (!mUserInfoUtil.getIsMandatoryUpdate()) {
                        scannerManager.startScan(true);

                } else {
                    mNotificationManager.vShowAppNeedsUpdateNotification();
                    onUploadFinished();
                }
            }
        });

        handleStart.start();
    }

    /**
     * Receives the local stop broadcast. forceStopped is set before stopping so onDestroy later
     * knows the stop was forced.
     */
    BroadcastReceiver serviceStoppedReceiver  = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            forceStopped = true;
            forceStopBackupService();

        }
    };


    /**
     * Asks the scanner, dedup manager and upload manager to stop, and tells the UI the backup
     * finished; it does not call stopSelf itself. isServiceStopping is set first so a late scan
     * result skips uploading.
     */
    public void forceStopBackupService()
    {
        isServiceStopping = true;
        mG9Log.Log("--0Backup Service", "Stop Service Requested");

        scannerManager.stopScanner();

        if(mDedupManager != null)
        {
            mG9Log.Log("--0Backup Service", "Requesting DedupManager Stop");
            mDedupManager.stopDedupe();
        }

        if(mUploadManager != null)
        {
            mG9Log.Log("--0Backup Service", "Requesting UploadManager Stop");
            mUploadManager.stopUploading();
        }

        UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this, BackupStatus.BACKUP_FINISHED);

    }


    /**
     * onScanStarted and onScanUpdate only relay scanner state to the UI; the pending map given to
     * onScanUpdate is not read.
     */
    @Override
        public void onScanStarted()
    {
        UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                BackupStatus.SCANNER_STARTED, null);
    }

    @Override
    public void onScanUpdate(LinkedHashMap lhmPendingUploadFiles) {
        UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                BackupStatus.SCANNER_UPDATED, null);
    }

    /**
     * Runs once the scanner reports its pending files. Statuses are set under the write lock, and
     * then, outside the lock, uploading starts only if storage permission is granted.
     */
    @Override
    public void onScanFinished(LinkedHashMap lhmPendingUploadFiles)
    {
        try{

            // Set Scanner Finished Event
            UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                    BackupStatus.SCANNER_FINISHED, null);
            // The write lock keeps the UI getter from reading statuses while they change.
            rwl.writeLock().lock();

            // Check for files to Upload and Set the Object Status Accordingly
            for(G9UploadObject object : mObjectsToUploadMap.values())
            {
                // Example: an object with 12 files becomes PRE_UPLOAD, and one with 0 files
                // becomes NO_CHANGE.
                if(object.getObjectCount() > 0)
                {
                    object.setCurrentStatus(Enumeration.UploadObjectStatus.PRE_UPLOAD);
                    object.getObjectSize();
                }
                else
                {
                    object.setCurrentStatus(Enumeration.UploadObjectStatus.NO_CHANGE);
                }
            }

        }
        finally
        {
            // The lock is released before the upload starts, so the long upload that follows does
            // not hold it and block the UI getter or callbacks on other threads.
            rwl.writeLock().unlock();
            // Start DeDupe.
            PermissionUtil permissionUtil = new PermissionUtil(this);
            if(permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION))
            {
                startDedupAndUpload(lhmPendingUploadFiles);
            }
            else
            {
                // Without storage permission no upload starts; the service stops, and onDestroy
                // shows the finish notification (the permission-denied notice).
                stopSelf();
            }
        }
    }

    /**
     * Both branches end in onUploadFinished, so every scan result leads to the finish path and
     * stopSelf. The upload branch runs only when no stop was requested and BackupControlUtil
     * reports the auto-upload conditions met.
     */
    private void startDedupAndUpload(LinkedHashMap<Enumeration.FileType, G9UploadObject> lhmPendingUploadFiles)
    {
        if(!isServiceStopping && BackupControlUtil.areAutoUploadConditionsMet(this))
        {
            // Sorting comes first so the priority flags below land on the newest photos.
            sortUploadMap(lhmPendingUploadFiles);

            setPriorityFlagIfNeeded(lhmPendingUploadFiles);

            // Trigger On Upload Started Event
            onUploadStarted();

            if(mUploadManager != null)
            {
                // onUploadFinished follows this call directly on the same thread.
                mUploadManager.uploadFilesWithoutDedup(lhmPendingUploadFiles);
            }


            onUploadFinished();
        }
        else
        {
            onUploadFinished();
        }
    }

    /**
     * Flags up to 20 pending photos as priority while fewer than 20 photos are recorded as
     * uploaded. Example: 12 uploaded and 30 pending gives min(20 - 12, 30) = 8, so the 8 newest
     * pending photos are flagged. With 20 or more uploaded, nothing is flagged.
     */
    private void setPriorityFlagIfNeeded(LinkedHashMap<Enumeration.FileType, G9UploadObject> lhmPendingUploadFiles) {

        if(lhmPendingUploadFiles.get(Enumeration.FileType.Photos) != null) {
            DBManager dbManager = DBManager.getInstance(BackupService.this);
            Cursor cursor = dbManager.getUploadedFiles(Enumeration.FileType.Photos, 0);

            // A null cursor leaves every pending photo unflagged.
            if (cursor != null) {
                if (cursor.getCount() < 20) {
                    ArrayList<FileInfo> files = lhmPendingUploadFiles.get(Enumeration.FileType.Photos).getPendingFileList();
                    int maxCount = Math.min(20 - cursor.getCount(), files.size());

                    for (int i = 0; i < maxCount; i++) {
                        FileInfo fileInfo = files.get(i);
                        fileInfo.setPriorityFile(true);
                    }

                }
                // Closed on both branches once its count has been read.
                cursor.close();
            }
        }
    }


    /**
     * Sorts each pending list in place by last-modified time, newest first; times 300, 100 and 200
     * become 300, 200, 100. Null entries compare as equal to everything.
     */
    private static void sortUploadMap(LinkedHashMap<Enumeration.FileType, G9UploadObject> map) {

        for (G9UploadObject uploadPendingFile : map.values()) {

            Collections.sort(uploadPendingFile.getPendingFileList(), new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    if (o1 != null && o2 != null) {
                        if (o1.getLastDateModified() < o2.getLastDateModified()) {
                            return 1;
                        } else if (o1.getLastDateModified() > o2.getLastDateModified()) {
                            return -1;
                        }
                        return 0;
                    }
                    return 0;
                }
            });
        }

    }

    /**
     * Ends the pass in this order: clears the running flag, runs cleanup, tells the UI the service
     * stopped and decides the resume flag. It then shows the finish notification, announces a
     * first finished backup, releases the managers, receiver and wake lock, and finally drops the
     * shared maps.
     */
    @Override
    public void onDestroy()
    {
        SharedPrefUtil.setBackupRunning(BackupService.this,false);
        BackupControlUtil.cleanUpAfterBackupFinish(BackupService.this);

        UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                BackupStatus.SERVICE_STOPPED);
        SharedPrefUtil.setshouldRefreshDashboard(BackupService.this, true);
        // The resume-backup flag is cleared when nothing is left pending or the stop was forced;
        // otherwise it stays set from onStartCommand.
        if(mDataStorage.getUploadPendingFiles().size() == 0 || forceStopped) {
            SharedPrefUtil.setResumeBackupStatus(this, false);
        }
        G9UploadObject object;
        for(Map.Entry<Enumeration.FileType, G9UploadObject> mapEntry : mObjectsToUploadMap.entrySet())
        {
            object = mapEntry.getValue();
            object.getCategoryProgress();
            object.getUploadedCount();
        }

        showFinishNotification();

        // The first-backup broadcast needs all three conditions: no files pending, at least one
        // photo uploaded, and no photos uploaded when this pass began.
        if(mDataStorage.getUploadPendingFiles().size() == 0
                && DataStorage.getUploadedMediaFilesCount(this, Enumeration.FileType.Photos) > 0
                && isFirstBackupPhotosEver) {
            SharedPrefUtil.setFirstBackupFinished(this, true);
            Intent firstBackupFinishedIntent = new Intent(FIRST_BACKUP_FINISHED_BROADCAST);
            LocalBroadcastManager.getInstance(BackupService.this).sendBroadcast(firstBackupFinishedIntent);
        }

        mDedupManager = null;

        if(mUploadManager != null)
        {
            // The upload manager's exported types are cleaned up before its reference is dropped.
            mUploadManager.cleanupAndCloseExportedTypes();
        }

        mUploadManager = null;
        // Unregisters the stop receiver registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceStoppedReceiver);

        // wakeLock stays null only when onStartCommand never ran.
        if(wakeLock != null)
        {
            // Release the lock
            wakeLock.release();
        }

        // Nulling both maps under the write lock keeps getBackupObjectsMap from reading them
        // mid-change. The finally block still marks the service stopped and calls super.onDestroy
        // if anything here throws.
        try {
            rwl.writeLock().lock(); // Empty the Collection of Upload Objects
            mObjectsToUploadMap = null;
            mUIObjects = null;
            rwl.writeLock().unlock();
        } finally {
            mG9Log.Log("--0BackupService:  ", "-- Service Stopped --");
            setServiceRunning(false);
            super.onDestroy();
        }
    }

    @Override
    public void onUploadStarted()
    {
        UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                BackupStatus.UPLOAD_STARTED, null);
    }

    /**
     * Every branch ends in stopSelf. Without internet it stops right away; with internet it stops
     * from the user-info response, after the server has been told the backup date.
     */
    @Override
    public void onUploadFinished()
    {
        // Send Backup Finished event to UI to allow to Update Card Data
        try {
            // Pauses the calling thread for 100 ms before the final status is sent. An interrupt
            // only prints the stack trace, and the path continues.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        UIBroadcastReceiver.getInstance(BackupService.this).sendBackupStatus(BackupService.this,
                BackupStatus.BACKUP_FINISHED);

        // Sets the first-refresh flag only while it is still NotSet, so later passes leave it
        // unchanged.
        if (SharedPrefUtil.getFirstRefreshAfterBackup(this) == Enumeration.FirstRefresh.NotSet.ordinal()) {
            SharedPrefUtil.setFirstRefreshAfterBackup(this, Enumeration.FirstRefresh.True);
        }

        // Start AutoDelete Service
        AutoDeleteService.startAutoDelete(this);

        mG9Log.Log("--0BackupService:  ", "-- Upload Complete --");

        // Update Backup Finished Date in Server
        if (AppUtil.isInternetConnectionsAvailble(this))
        {
            // With a connection, the database file is uploaded and the backup date is sent on the
            // synchronous client before user info is requested.
            if (mUploadManager != null)
            {
                mUploadManager.uploadDataBaseFile();
            }

            UpdateBackupDate_Api updateBackupDate_api = new UpdateBackupDate_Api(this);
            updateBackupDate_api.setHeaderParameters();
            updateBackupDate_api.useSyncHTTPClient();
            updateBackupDate_api.sendRequest();

            // The storage warnings use the freshly fetched user info. Almost-full instant storage
            // is checked first, so at most one warning shows.
            AppUtil.sGetUserInfo(this, true, true,  new ResponseListener() {
                @Override
                public void onSuccessResponse(ServerResponse response) {
                    // Warn when the account storage is almost full
                    if (new AccountInfoUtil(BackupService.this).getAccountStatus() == AccountStatus.INSTANT_STORAGE_ALMOST_FULL) {
                        mNotificationManager.vShowNotification(Enumeration.NotificationType.InstantStorageAlmostFull);
                    }
                    else if (new AccountInfoUtil(BackupService.this).getAccountStatus() == AccountStatus.COLD_STORAGE_ALMOST_FULL) {
                        mNotificationManager.vShowNotification(Enumeration.NotificationType.ColdStorageAlmostFull);
                    }
                    stopSelf();
                }

                @Override
                public void onFailedResponse(ServerResponse response) {
                    stopSelf();
                    super.onFailedResponse(response);
                }
            });

        }
        else
        {
            stopSelf();
        }
    }

    /**
     * Shows nothing when onStartCommand never created the notification manager. If the storage
     * permission or any permission needed by a selected type is missing, a permission-denied
     * notice is shown. Otherwise completion is shown only when files were uploaded since the
     * backup run timestamp and none are pending.
     */
    private void showFinishNotification() {
        if(mNotificationManager != null) {
            PermissionUtil permissionUtil = new PermissionUtil(BackupService.this);
            if (!permissionUtil.checkIfAllPermissionsGranted(getSelectedTypesPermissions()) || !permissionUtil.checkIfAllPermissionsGranted(PermissionUtil.GPermissions.STORAGE_PERMISSION)) {
                mNotificationManager.vShowNotification(Enumeration.NotificationType.PermissionDenied, null);
            } else {
                if (DataStorage.getUploadedFilesCount(BackupService.this, SharedPrefUtil.getBackupRunTimestamp(this)) > 0 &&
                        mDataStorage.getUploadPendingFilesCount() == 0) {
                    mNotificationManager.vShowNotification(Enumeration.NotificationType.UploadCompleted,
                            SharedPrefUtil.getBackupRunTimestamp(this));
                }
            }
        }
    }

    /**
     * Collects the permissions of every selected type in selection order; a permission shared by
     * several types appears more than once.
     */
    private ArrayList<PermissionUtil.GPermissions> getSelectedTypesPermissions() {
        ArrayList<PermissionUtil.GPermissions> selectedPermissions = new ArrayList<>();
        LinkedHashMap<Enumeration.FileType, G9SelectionObject> lhmSelectionObjects =
                mDataStorage.getCurrentDataSelections();
        for(G9SelectionObject g9SelectionObject:lhmSelectionObjects.values()) {
            if (g9SelectionObject.getSelectionStatus()) {
                selectedPermissions.addAll(g9SelectionObject.getObjectPermissions());
            }
        }
        return selectedPermissions;
    }

    /**
     * Marks the category as being uploaded and makes it the current category. The UI event is sent
     * after the lock is released and carries that category.
     */
    @Override
    public void onCategoryUploadStarted(Enumeration.FileType objectType)
    {
        G9UploadObject object;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);

            // Set the Upload started object to be the one being Uploaded
            mCurrentlyUploadingCategory = object.getFolderType();

            object.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);
        }
        finally
        {
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this, BackupStatus.UPLOAD_CATEGORY_STARTED,
                            mCurrentlyUploadingCategory);
        }
    }

    /**
     * Sets UPLOAD_FINISHED if the type is in the map. The event carries
     * mCurrentlyUploadingCategory, the category last started, rather than objectType.
     */
    @Override
    public void onCategoryUploadFinished(Enumeration.FileType objectType)
    {
        try
        {
            rwl.writeLock().lock();
            G9UploadObject object = mObjectsToUploadMap.get(objectType);

            if(object != null)
            {
                object.setCurrentStatus(Enumeration.UploadObjectStatus.UPLOAD_FINISHED);
            }

        }
        finally
        {
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this, BackupStatus.UPLOAD_CATEGORY_FINISHED,
                            mCurrentlyUploadingCategory);
        }
        
    }

    /**
     * A value of -1 means not yet fetched. The first file-start event loads the database count of
     * pending files and keeps it as the fixed denominator of the progress text for the rest of the
     * pass.
     */
    long fullScannedFileCounts = -1;
    /**
     * Cross-category total of uploaded files for the current file. It is computed on the file's
     * first progress event and reset to 0 at the file's start and end.
     */
    long itemsUploadedCount = 0;

    /**
     * Each file start increments its category's uploaded count, so the count already includes the
     * file now in progress.
     */
    @Override
    public void onSingleFileUploadStarted(String FileName, Enumeration.FileType objectType, long FileSize)
    {

        itemsUploadedCount = 0;

        // Keeps only the name after the last slash: "/sdcard/DCIM/a.jpg" becomes "a.jpg". A name
        // without a slash stays whole, because lastIndexOf returns -1.
        String fileNameInformation = FileName.substring(FileName.lastIndexOf("/") + 1);
        G9UploadObject object;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);

            object.setUploadedCount(object.getUploadedCount() + 1);
            object.setFileProgress(0);
            object.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);

            if(fullScannedFileCounts == -1) {
                fullScannedFileCounts = DBManager.getInstance(BackupService.this).getUploadPendingFiles().getCount();
            }

            mG9Log.Log("Upload Started for File: "+FileName);

        }
        finally
        {
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this, BackupStatus.UPLOAD_FILE_STARTED,
                            mCurrentlyUploadingCategory, fileNameInformation, 0, null);
        }

    }

    @Override
    public void onSingleFileUploadProgress(String FileName, Enumeration.FileType objectType, long bytesUploaded, long totalBytes)
    {
        String fileNameInformation = FileName.substring(FileName.lastIndexOf("/") + 1);
        G9UploadObject object;
        long percentageUploaded = 0;
        String fileProgress = null;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);
            object.setFileProgress(bytesUploaded);
            object.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);
            // Integer percentage: 250 of 1000 bytes gives 25.
            percentageUploaded = (bytesUploaded*100)/totalBytes;

            // Computed once per file. With Photos at 5 uploaded and Video at 2 this becomes 7, and
            // with 40 pending files at the first start the text reads " (7 / 40) ".
            if(itemsUploadedCount == 0) {
                for(Map.Entry<Enumeration.FileType, G9UploadObject> entity: mObjectsToUploadMap.entrySet()) {
                    itemsUploadedCount += entity.getValue().getUploadedCount();
                }
            }

            fileProgress = " (" + itemsUploadedCount + " / " + fullScannedFileCounts + ") ";

        }
        finally
        {
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this, BackupStatus.UPLOAD_FILE_UPDATED,
                            mCurrentlyUploadingCategory, fileNameInformation,
                            percentageUploaded, fileProgress);
        }
    }

    /**
     * Adds the file's size to its category progress and resets the file progress. The UI gets 100
     * percent with the same count text as the progress events.
     */
    @Override
    public void onSingleFileUploadFinished(String FileName, Enumeration.FileType objectType, long FileSize)
    {
        String fileNameInformation = FileName.substring(FileName.lastIndexOf("/") + 1);
        G9UploadObject object;
        String totalUploadedFiles = null;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);
            object.setCategoryProgress(object.getCategoryProgress() + FileSize);
            object.setFileProgress(0);
            object.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_UPLOADED);

            // If no progress event arrived for this file, the count is still 0 here.
            totalUploadedFiles = " (" + itemsUploadedCount + " / " + fullScannedFileCounts + ") ";

            mG9Log.Log("Upload Finished for File: "+FileName+" Total Size is "+object.getObjectSize());

        }
        finally
        {
            rwl.writeLock().unlock();
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this, BackupStatus.UPLOAD_FILE_UPDATED,
                            mCurrentlyUploadingCategory, fileNameInformation, 100, totalUploadedFiles);

            // Reset after sending so the next file's count is recomputed from the map.
            itemsUploadedCount = 0;
        }

    }


    /**
     * The export callbacks move a category through PRE_EXPORTING, BEING_EXPORTED and
     * FINISHED_EXPORTING. Each sends UPLOAD_PROGRESS with the exported type after the lock is
     * released.
     */
    @Override
    public void onExportStarted(Enumeration.FileType objectType)
    {
        G9UploadObject object;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);
            object.setFolderType(objectType);
            object.setFileProgress(0);
            object.setCurrentStatus(Enumeration.UploadObjectStatus.PRE_EXPORTING);
        }
        finally
        {
            rwl.writeLock().unlock();
            // Send Event to UI
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this,
                            BackupStatus.UPLOAD_PROGRESS, objectType);
        }
    }

    @Override
    public void onExportProgress(Enumeration.FileType objectType, int exportProgressPercentage,
                                 int itemCount)
    {
        G9UploadObject object;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);
            object.setFolderType(objectType);
            object.setExportProgress(exportProgressPercentage);
            object.setCurrentStatus(Enumeration.UploadObjectStatus.BEING_EXPORTED);
            // The item count reported by the exporter replaces the object's count on each progress
            // event.
            object.setObjectCount(itemCount);
        }
        finally
        {
            rwl.writeLock().unlock();
            // Send Event to UI
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this,
                            BackupStatus.UPLOAD_PROGRESS, objectType);
        }
    }

    @Override
    public void onExportFinished(Enumeration.FileType objectType, long objectSize)
    {
        G9UploadObject object;
        try
        {
            rwl.writeLock().lock();
            object = mObjectsToUploadMap.get(objectType);
            object.setFolderType(objectType);
            // The final size from the exporter replaces the stored object size.
            object.setObjectSize(objectSize);
            object.setCurrentStatus(Enumeration.UploadObjectStatus.FINISHED_EXPORTING);
        }
        finally
        {
            rwl.writeLock().unlock();
            // Send Event to UI
            UIBroadcastReceiver.getInstance(BackupService.this)
                    .sendBackupStatus(BackupService.this,
                            BackupStatus.UPLOAD_PROGRESS, objectType);
        }
    }


    /**
     * Below Method is called from UI to set UI Updates based on Status
     * sent by the {@link UIBroadcastReceiver}
     *
     * @return ArrayList of G9UIObject
     */
    public static ArrayList<G9UIObject> getBackupObjectsMap(Context context)
    {
        // The read lock lets several UI reads run together while excluding the write-locking
        // callbacks. Each UI object is refreshed from its upload object, and then a new list of
        // the values is returned in map order.
        try
        {
            rwl.readLock().lock();
            G9UIObject uiObject;

            for(G9UploadObject object : mObjectsToUploadMap.values())
            {

                uiObject = mUIObjects.get(object.getFolderType());
                uiObject.setImageResId(object.getDrawableResID());
                uiObject.setObjectOrder(object.getSortOrder());
                uiObject.setProgressPercentage(object.getProgressPercentage());
                uiObject.setObjectStatus(object.getCurrentStatus());
                uiObject.setStatusStringText(object.getCurrentStatusString(context));
                uiObject.setObjectName(context.getString(object.getNameResID()));
                uiObject.setObjectBackupFinished(object.isUploadObjectBackupFinished());
            }
        }
        finally
        {
            rwl.readLock().unlock();
            // When mUIObjects is null, the caller gets an empty list rather than null.
            if(mUIObjects != null)
            {
                return (ArrayList<G9UIObject>) new ArrayList<>(mUIObjects.values());
            }
            else
            {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Receives the notification's "backup_data_clicked" broadcast. As an inner class, it starts
     * the dashboard through the service's context.
     */
    public class BackupDataBroadcastReceiver extends BroadcastReceiver {

        public BackupDataBroadcastReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {


            Intent intent1 = new Intent(context, DashboardActivity.class);
            // NEW_TASK is required when an activity is started from a service context rather than
            // from an activity.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent1);

        }
    }
}
