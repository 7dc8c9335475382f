/*
 * Detects new photos and videos under the internal and external DCIM folders and feeds them into
 * the pending-upload table. The nested InstantBackupService sets up the shared static state in
 * onCreate (database, preferences, queue, log) and starts a worker thread. The observer's onChange
 * and a catch-up scan of MediaStore both filter candidates, push them onto the shared queue, and
 * record each file's MediaStore _id in mapMedia. The worker takes one file every 3 s, waits for it
 * to have bytes, and writes it to STOREDB. It then raises the PendingFile count and stores the
 * last captured _id, which the next catch-up scan starts from.
 */
package com.obrono.Utility;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.timeline.G9MediaDetails;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class MediaObserver extends ContentObserver {
    /**
     * Set only by the MediaObserver constructor and read as a static by every method here,
     * including those of InstantBackupService, so it stays null until a MediaObserver has been
     * built.
     */
    static Context mContext;
    static DataStorage oDataStorage = null;
    /**
     * Hand-off between the detectors (onChange and the catch-up scan) and the worker in
     * vExcuteEvent; a new queue is created in each InstantBackupService.onCreate.
     */
    private static BlockingQueue<G9File> queue = null;
    private static InstantBackupManager oInstManager;
    /**
     * Maps each queued file to its MediaStore _id. The detectors write it before queuing the file,
     * and the worker reads and removes it. Every access is synchronized on the map because these
     * run on different threads.
     */
    public static HashMap<G9File, Long> mapMedia = new HashMap<>();

    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds counted by the worker since it started or last reset. It starts at 30000 so the
     * first detected file already meets the 30 s check in vStartAddedToUploadStore.
     */
    private static int lSleepTime;
    /**
     * The worker loop runs only while this field refers to its own thread; volatile so the null
     * written by onDestroy is seen by the worker.
     */
    private static volatile Thread sWorkerThread;

    /**
     * Counters that numOfAppsAndAppFiles and numOfSmartAppsFiles add to and that
     * deleteFileFromPendingTable combines into pending_files.
     */
    private int pending_apps_files_counts = 0;
    private int pending_apps_counts = 0;
    private int pending_files = 0;

    private static String sPathDcimInternal, sPathDcimExternal;
    private static G9SharedPreferences oSharedPreferences;
    private static G9MediaDetails oMediaDetails;

    private static G9Log oG9Log;

    /**
     * Pairs a detected file with its MediaStore _id so both can be queued together.
     */
    private class Media {
        private G9File file;
        private long ID;

        public Media(G9File file, long ID) {
            this.file = file;
            this.ID = ID;
        }
    }

    /**
     * With a null handler, onChange is called directly on the thread that delivers the
     * notification instead of being posted to a Looper.
     */
    public MediaObserver(Context context) {
        super(null);
        mContext = context;
    }

    /**
     * {@link ContentObserver#deliverSelfNotifications()}
     */
    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

    /**
     * Looks only at the newest image row and the newest video row, and queues each one that passes
     * every filter. If neither was queued, deleteFileFromPendingTable prunes vanished files and
     * recounts pending files. Needs InstantBackupService.onCreate to have run, since oG9Log, queue
     * and oDataStorage are set there.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        oG9Log.Log("MediaObserver :: onChange : selfChange = " + selfChange);

        //Do nothing if "selfChange" parameter was true because it was originated from the same process
        if (!selfChange) {
            boolean isFileAdd = false;
            Media mediaImage = readFromMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            Media mediaVideo = readFromMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

            //eliminate unselected files from selection
            String imageExtension = mediaImage != null ? GSUtilities.sGetFileExtension(mediaImage.file.getName()).toLowerCase(Locale.getDefault()) : "";
            String videoExtension = mediaVideo != null ? GSUtilities.sGetFileExtension(mediaVideo.file.getName()).toLowerCase(Locale.getDefault()) : "";

            try {
                // Filters in order: not already queued, new or of a changed size against both
                // tables, photo backup enabled, not under a G Cloud folder, extension in the
                // user's image list. The _id goes into mapMedia before queue.put, so it is already
                // there when the worker takes the file.
                if (mediaImage != null && !queue.contains(mediaImage.file) && bIsFileNotExistInDataStorge(mediaImage.file) && SharedPrefUtil.isBackupPhoto(mContext)
                        && !isSkippedFile(mediaImage.file.getPath()) && UserExtensionsUtil.getImageExtensions(mContext).contains(imageExtension)) {
                    isFileAdd = true;
                    synchronized (mapMedia) {
                        mapMedia.put(mediaImage.file, mediaImage.ID);
                    }
                    queue.put(mediaImage.file);
                    oG9Log.Log("INSTANT :: detected picture : " + mediaImage.file + " : length ::: " + mediaImage.file.length());
                }

                // Same filters as for the image, using the video backup setting and the user's
                // video extension list.
                if (mediaVideo != null && !queue.contains(mediaVideo.file) && bIsFileNotExistInDataStorge(mediaVideo.file) && SharedPrefUtil.isBackupVideo(mContext)
                        && !isSkippedFile(mediaVideo.file.getPath()) && UserExtensionsUtil.getVideoExtensions(mContext).contains(videoExtension)) {
                    isFileAdd = true;
                    synchronized (mapMedia) {
                        mapMedia.put(mediaVideo.file, mediaVideo.ID);
                    }
                    queue.put(mediaVideo.file);
                    oG9Log.Log("INSTANT :: detected Video : " + mediaVideo.file + " : length ::: " + mediaVideo.file.length());
                }

            } catch (Exception ex) {
                oG9Log.Log("INSTANT ... InstantBackupService ... onChange ... Ex: " + ex.getMessage());
            }

            if (!isFileAdd) {
                oG9Log.Log("INSTANT :: NOT detected any thing ");
                deleteFileFromPendingTable();
            }
        }
    }

    /**
     * Case-insensitive substring test, so a path containing "g cloud" anywhere is skipped; e.g.
     * /DCIM/G Cloud External/a.mp4 matches both tests.
     */
    private static boolean isSkippedFile(String path) {
        boolean isInGcloudFolder = path.toLowerCase(Locale.getDefault()).contains("G Cloud".toLowerCase(Locale.getDefault()));
        boolean isInExternalFolder = path.toLowerCase(Locale.getDefault()).contains("G Cloud External".toLowerCase(Locale.getDefault()));
        return isInGcloudFolder || isInExternalFolder;
    }

    /**
     * First removes STOREDB rows for image or video files that no longer exist on disk, then
     * recomputes the PendingFile preference from the upload store.
     */
    private void deleteFileFromPendingTable() {
        HashMap<String, G9File> list = oDataStorage.lstGetAllFiles(DataBaseHandler.TableType.STOREDB);

        for (Map.Entry<String, G9File> entry : list.entrySet()) {
            G9File file = entry.getValue();
            String extension = GSUtilities.sGetFileExtension(file.getName()).toLowerCase(Locale.getDefault());
            if (UserExtensionsUtil.getImageExtensions(mContext).contains(extension) || UserExtensionsUtil.getVideoExtensions(mContext).contains(extension)) {
                if (!file.exists()) {
                    oDataStorage.vDeleteItem(file, DataBaseHandler.TableType.STOREDB);
                }
            }
        }

        try {
            // Both helpers only add to these fields, so they must be zeroed before every recount
            // or the totals would grow with each call.
            pending_apps_files_counts = 0;
            pending_apps_counts = 0;
            HashMap<String, G9File> mapUploadStore = oDataStorage.readUploadStore();
            numOfAppsAndAppFiles(mapUploadStore);
            numOfSmartAppsFiles(mapUploadStore);

            // Each app package counts once instead of once per file: with 10 upload entries, 4 of
            // them app files from 2 packages, pending_files = (10 - 4) + 2 = 8.
            pending_files = (mapUploadStore.size() - pending_apps_files_counts) + pending_apps_counts;
            oSharedPreferences.setPreferences("PendingFile", "" + pending_files);
        } catch (Exception e) {
            // Any exception while reading or counting falls back to the count given by
            // getUploadStoreFilesCount.
            oSharedPreferences.setPreferences("PendingFile", "" + oDataStorage.getUploadStoreFilesCount());
        }
    }

    /**
     * Each app file raises pending_apps_files_counts, and only the first file seen for a package
     * raises pending_apps_counts; 3 files of one package add 3 and 1.
     */
    public void numOfAppsAndAppFiles(HashMap<String, G9File> mapUploadStore) {
        ArrayList<String> AllpackagesStore = new ArrayList<>();

        final Object[] keys = mapUploadStore.keySet().toArray();

        for (int index = 0; index < keys.length; index++) {
            G9File oG9File = mapUploadStore.get(keys[index]);


            if (oG9File.isAppFile()) {
                if (!AllpackagesStore.contains(mapUploadStore.get(keys[index]).getPackageName())) {
                    AllpackagesStore.add(mapUploadStore.get(keys[index]).getPackageName());
                    pending_apps_counts++;
                }
                pending_apps_files_counts++;
            }
        }
    }

    /**
     * Counts smart-app files the same way, with its own package list, adding onto whatever
     * numOfAppsAndAppFiles already put in the counters.
     */
    public void numOfSmartAppsFiles(HashMap<String, G9File> mapUploadStore) {
        ArrayList<String> AllpackagesStore = new ArrayList<>();
        final Object[] keys = mapUploadStore.keySet().toArray();

        for (int index = 0; index < keys.length; index++) {
            G9File oG9File = mapUploadStore.get(keys[index]);

            if (oG9File.isSmartAppFile()) {
                if (!AllpackagesStore.contains(mapUploadStore.get(keys[index]).getPackageName())) {
                    AllpackagesStore.add(mapUploadStore.get(keys[index]).getPackageName());
                    pending_apps_counts++;
                }
                pending_apps_files_counts++;
            }
        }
    }

    /**
     * Queries files under either DCIM path whose date_modified is not later than now, newest
     * date_added first, and builds a Media from the current row. Returns null when there is no
     * row, when getMediaG9File gives null, or on any exception. The cursor is closed in every
     * case.
     */
    private Media readFromMediaStore(Uri uri) {
        // MediaStore date columns are in seconds, so the millisecond clock is divided by 1000.
        String timeStamp = String.valueOf(new Date().getTime() / 1000);

        final Cursor cursor = mContext.getContentResolver().query(

                uri,
                null,
                "( _data LIKE ? OR _data LIKE ? )  AND date_modified <= ?",
                new String[]{sPathDcimInternal + "%", sPathDcimExternal + "%", timeStamp},
                "date_added DESC"

        );

        Media media = null;
        try {
            if (!CursorUtil.isEmpty(cursor)) {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                String filePath = cursor.getString(dataColumn);

                int IDCloumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                long ID = cursor.getLong(IDCloumn);

                G9File oFile = G9File.getMediaG9File(mContext, filePath);
                if (oFile == null) return null;

                oMediaDetails.setFile(oFile);
                oFile.setDuration(oMediaDetails.getDuration());
                // Creation date comes from the file's last-modified time. The location starts as
                // the last valid location stored in preferences and, for photos, is replaced by
                // the one oMediaDetails reports when it is not null.
                oFile.setDateCreated(Long.valueOf(oFile.getLastDateModified()));
                oFile.setIsCamera(StorageUtil.isCameraFile(oFile.getPath()));
                oFile.setLocation(SharedPrefUtil.getLastValidLocation(mContext));
                oFile.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

                if (UserExtensionsUtil.isPhoto(mContext, oFile.getName())) {
                    String location = oMediaDetails.getLocation();
                    if (location != null)
                        oFile.setLocation(location);
                }

                media = new Media(oFile, ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CursorUtil.close(cursor);
        }

        return media;
    }

    /**
     * Queues every file MediaStore already holds that is past a starting point, not just the
     * newest. With nLastID 0 it takes rows added after the stored service start time, and returns
     * at once if none is stored. Otherwise it takes rows whose _id is above nLastID. Each row
     * passes the same filters as onChange, choosing the photo or video settings by the uri.
     */
    private static void vFilleUnDetectedMediaStoreFiles(Context context, Uri uri, long nLastID) {
        try {
            Cursor cursor;

            Log.d("INSTANT", "InstantBackupService ...  nLastID ::: " + nLastID);
            if (oG9Log != null)
                oG9Log.Log("INSTANT ... InstantBackupService ...  nLastID ::: " + nLastID);
            if (nLastID == 0) {
                long lServiceFirstStartTime = oDataStorage.nReadInstantServiceStartTime();

                if (lServiceFirstStartTime <= 0)
                    return;

                cursor = context.getContentResolver().query(
                        uri,
                        null,
                        "( _data LIKE ? OR _data LIKE ? )  AND date_added > ?",
                        new String[]{
                                sPathDcimInternal + "%",
                                sPathDcimExternal + "%",
                                String.valueOf(lServiceFirstStartTime),
                        },
                        " date_added DESC");
            } else {
                cursor = context.getContentResolver().query(
                        uri,
                        null,
                        "( _data LIKE ? OR _data LIKE ? )  AND _id > ?",
                        new String[]{
                                sPathDcimInternal + "%",
                                sPathDcimExternal + "%",
                                String.valueOf(nLastID),
                        },
                        " date_added DESC");
            }

            while (cursor.moveToNext()) {
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                String filePath = cursor.getString(dataColumn);

                int IDCloumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                long ID = cursor.getLong(IDCloumn);

                G9File oFile = G9File.getMediaG9File(mContext, filePath);
                // A path that getMediaG9File rejects skips only this row; the scan continues.
                if (oFile == null) continue;

                oMediaDetails.setFile(oFile);
                oFile.setDuration(oMediaDetails.getDuration());
                oFile.setDateCreated(Long.valueOf(oFile.getLastDateModified()));
                oFile.setIsCamera(StorageUtil.isCameraFile(oFile.getPath()));
                oFile.setLocation(oSharedPreferences.getPreferences("LastValidLocation", ""));
                oFile.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));

                if (UserExtensionsUtil.isPhoto(mContext, oFile.getName())) {
                    String location = oMediaDetails.getLocation();
                    if (location != null)
                        oFile.setLocation(location);
                }

                String extension = GSUtilities.sGetFileExtension(oFile.getName()).toLowerCase(Locale.getDefault());
                // The uri decides which backup setting and extension list apply, so one method
                // serves both the image and video scans.
                boolean bIsImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri);

                try {
                    if (oFile != null && !queue.contains(oFile)
                            && bIsFileNotExistInDataStorge(oFile)
                            && (bIsImageUri
                                    ? SharedPrefUtil.isBackupPhoto(mContext) && UserExtensionsUtil.getImageExtensions(mContext).contains(extension)
                                    : SharedPrefUtil.isBackupVideo(mContext) && UserExtensionsUtil.getVideoExtensions(mContext).contains(extension))
                            && !isSkippedFile(oFile.getPath())) {
                        synchronized (mapMedia) {
                            mapMedia.put(oFile, ID);
                        }
                        queue.put(oFile);
                        Log.d("INSTANT", "InstantBackupService ...  Adding to Queue  ::: " + filePath);
                        if (oG9Log != null)
                            oG9Log.Log("INSTANT ... InstantBackupService ...  Adding to Queue  ::: " + filePath);
                    }
                } catch (InterruptedException e) {
                    // An interrupt while queuing one row is logged, and the loop goes on to the
                    // next row.
                    if (oG9Log != null)
                        oG9Log.Log("INSTANT ... InstantBackupService ... vFilleUnDetectedMediaStoreFiles ... Ex: " + e.getMessage());
                }
            }

            cursor.close();
        } catch (Exception ex) {
            if (oG9Log != null)
                oG9Log.Log("INSTANT ... vFilleUnDetectedMediaStoreFiles ... Ex: " + ex.getMessage());
        }
    }

    /**
     * Runs until the service is destroyed. It takes at most one file from the queue every 3 s.
     * onStartCommand starts one such thread while backup is enabled and none is running.
     */
    private static void vExcuteEvent() throws InterruptedException {
        lSleepTime = 1000 * 30;
        // onDestroy sets sWorkerThread to null and then interrupts; the interrupted sleep lands in
        // the catch below, and it is this field check that ends the loop.
        while (sWorkerThread == Thread.currentThread()) {
            try {
                Thread.sleep(3000);
                // Adds each 3 s tick so vStartAddedToUploadStore can see how long it has been
                // since it last reset the counter to 0.
                lSleepTime += 3000;

                G9File oFile = queue.poll();

                if (oFile != null) {
                    // A non-null result is a stored record that gets a copy flagged RootChanged
                    // written over it in UPLOADEDFILES. The clone keeps oldFile intact as the key
                    // for the update. Only a null result leads to a new pending entry.
                    G9File oldFile = oDataStorage.CheckIfFileRootChanged(oFile);
                    if (oldFile != null) {
                        G9File newFile = oldFile.clone();
                        newFile.setFileFlags(Enumeration.FileFlags.RootChanged.ordinal());
                        oDataStorage.vUpdateItem(oldFile, newFile, DataBaseHandler.TableType.UPLOADEDFILES);
                    } else {
                        oG9Log.Log("INSTANT :: StartAddedToUploadStore picture : " + oFile.getPath());
                        vStartAddedToUploadStore(oFile);
                    }
                }
            } catch (Exception ex) {
                if (oG9Log != null)
                    oG9Log.Log("INSTANT ...  Exception on vExceuteEvent E.Message " + ex.getMessage());
            }
        }
    }

    /**
     * Waits for the file to have content and checks it against the database again. It then adds it
     * to STOREDB, saves its _id as the last captured image or video id for the next catch-up scan,
     * and raises PendingFile by one.
     */
    private static void vStartAddedToUploadStore(final G9File oFile) {
        if (!bCheckIfFileEmpty(oFile)) {
            boolean bFileDetect = false;
            if (oFile.exists() && bIsFileNotExistInDataStorge(oFile)) {
                String fileName = oFile.getName();

                oDataStorage.vAddItem(oFile, DataBaseHandler.TableType.STOREDB, -99);
                Long nID;
                synchronized (mapMedia) {
                    nID = mapMedia.get(oFile);
                }
                if (nID != null && UserExtensionsUtil.isPhoto(mContext, fileName))
                    oDataStorage.vWriteLastImageCapturedID(nID);
                if (nID != null && UserExtensionsUtil.isVideo(mContext, fileName))
                    oDataStorage.vWriteLastVideoCapturedID(nID);
                bFileDetect = true;
                // PendingFile is kept as a string; a missing value counts as 0. A value that does
                // not parse throws and is caught by the worker loop.
                int nCurrenPending = Integer.parseInt(oSharedPreferences.getPreferences("PendingFile", "0"));
                oSharedPreferences.setPreferences("PendingFile", String.valueOf(nCurrenPending + 1));
                oG9Log.Log("INSTANT :: StartAddedToUploadStore picture : " + oFile.getPath() + " Added ");
            }

            // After a reset, ten 3 s ticks bring lSleepTime from 0 back to 30000. While
            // BackupService is running, the method returns before the reset, so the next detected
            // file checks again.
            if (lSleepTime >= 30000 && bFileDetect) {
                if (BackupService.isServiceRunning()) {
                    if (oG9Log != null)
                        oG9Log.Log("INSTANT ...  ExcuteEvent ....  TimelineService.bScannerIsRunning == true ...  continue  ");
                    return;
                }
                lSleepTime = 0;
            }
            synchronized (mapMedia) {
                mapMedia.remove(oFile);
            }
        }
    }

    /**
     * Polls every 100 ms and returns false as soon as the file has any bytes. After 100 polls, 10
     * s in all, with the length still 0, it returns true. The wait blocks the worker thread.
     */
    private static boolean bCheckIfFileEmpty(G9File sFile) {
        long lTestSleepTime = 0;

        G9File oFileTest = sFile;
        while (oFileTest.length() == 0) {
            try {
                Thread.sleep(100);
                lTestSleepTime += 100;

                if (lTestSleepTime == 10 * 1000) {
                    return true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (lTestSleepTime == 10 * 1000) {
            Log.d("INSTANT", "File  Path :" + oFileTest.getAbsolutePath() + " length ::: " + oFileTest.length());
            if (oG9Log != null)
                oG9Log.Log("INSTANT ... File  Path :" + oFileTest.getAbsolutePath() + " length ::: " + oFileTest.length());
            return true;
        }

        return false;
    }

    /**
     * True when the file exists and each of STOREDB and UPLOADEDFILES, looked up by the Base64
     * name, has no record or one of a different length. E.g. an uploaded record of 500 bytes
     * against a file now 800 bytes long still returns true.
     */
    private static boolean bIsFileNotExistInDataStorge(G9File oFile) {

        G9File oPendingFile = oDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.STOREDB);
        G9File oUploadedFile = oDataStorage.oGetFileInfoFromDB(oFile.getFileNameBase64(), DataBaseHandler.TableType.UPLOADEDFILES);

        return oFile.exists()
                && (oPendingFile == null || oPendingFile.getFileLength() != oFile.length())
                && (oUploadedFile == null || oUploadedFile.getFileLength() != oFile.length());
    }

    /** Whether the instant backup service is running (between its creation and destruction). */
    public static volatile boolean bIsInstantebackupRunning;
    /**
     * Set in onCreate and cleared in onDestroy so vKillUploadThread can reach the running
     * instance.
     */
    private static InstantBackupService sInstantBackupService;

    /**
     * Stops the instant backup service, which ends its uploads.
     */
    public static void vKillUploadThread(boolean bStopService) throws InterruptedException {
        // Read once into a local so an onDestroy clearing the field between the check and stopSelf
        // cannot make the call hit null. stopSelf leads to onDestroy, which ends the worker.
        InstantBackupService service = sInstantBackupService;
        if (bStopService && service != null)
            service.stopSelf();
    }

    /**
     * Owns the shared static state of MediaObserver: onCreate sets it up, onStartCommand starts
     * the worker and the catch-up scan, and onDestroy stops the worker.
     */
    public static class InstantBackupService extends Service {
        /**
         * When this extra is false the catch-up scan is skipped. A missing extra or a null intent,
         * as on a sticky restart, runs it.
         */
        public static String EXTRA_START_UNDETECTED = "extra_start_undetected";

        @Override
        public int onStartCommand(final Intent intent, int flags, final int nStartId) {
            final boolean isPhotoChecked = SharedPrefUtil.isBackupPhoto(mContext);
            final boolean isVideoChecked = SharedPrefUtil.isBackupVideo(mContext);

            // The DCIM paths must be set before any scan, because both MediaStore queries use them
            // as LIKE prefixes.
            setPathsMount();
            if (!isPhotoChecked && !isVideoChecked) {
                oInstManager.closePhotoesObserver();

            } else {
                if (oG9Log != null)
                    oG9Log.Log("INSTANT ...  InstantBackupService ...  Handle Intent");

                // Keeps one worker at a time: a new thread starts only when none exists or the
                // previous one has ended.
                if (sWorkerThread == null || !sWorkerThread.isAlive()) {
                    sWorkerThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                vExcuteEvent();
                            } catch (InterruptedException e) {
                                if (oG9Log != null)
                                    oG9Log.Log("INSTANT ...  InstantBackupService ... onStartCommand ... Ex: " + e.getMessage());
                            }
                        }
                    });
                    sWorkerThread.start();
                }

                if (intent == null || intent.getBooleanExtra(EXTRA_START_UNDETECTED, true)) {
                    // Runs on its own thread so the MediaStore scans stay off the main thread that
                    // calls onStartCommand. Each scan starts after the last _id stored by
                    // vStartAddedToUploadStore.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isPhotoChecked) {
                                vFilleUnDetectedMediaStoreFiles(mContext, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oDataStorage.nReadLastImageCapturedID());
                            }
                            if (isVideoChecked) {
                                vFilleUnDetectedMediaStoreFiles(mContext, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, oDataStorage.nReadLastVideoCapturedID());
                            }
                        }
                    }).start();
                }
            }
            // START_STICKY asks the system to recreate the service after it is killed and to call
            // onStartCommand again with a null intent.
            return START_STICKY;
        }

        private void setPathsMount() {
            MediaObserver.sPathDcimInternal = StorageUtil.getInternalDCIMPath();
            MediaObserver.sPathDcimExternal = StorageUtil.getExternalDCIMPath();
        }

        @Override
        public void onCreate() {
            super.onCreate();

            oInstManager = new InstantBackupManager(getApplicationContext());

            oDataStorage = new DataStorage(getApplicationContext());
            oDataStorage.openDBConnection();

            oSharedPreferences = G9SharedPreferences.getInstance(getApplicationContext());
            oMediaDetails = G9MediaDetails.getInstance(this);
            oG9Log = new G9Log();
            oG9Log.prepareLogSession(MediaObserver.class);

            // Unbounded, so queue.put in the detectors does not block.
            queue = new LinkedBlockingQueue<>();
            sInstantBackupService = this;
            bIsInstantebackupRunning = true;

            // Called last, after every static that onChange relies on has been set.
            oInstManager.vStartPhotoesObserver();
        }

        @Override
        public void onDestroy() {
            Log.d("InstantBackupService", "onDestroy");
            sInstantBackupService = null;
            Thread worker = sWorkerThread;
            // Clearing the field before the interrupt makes the worker's loop condition fail once
            // its sleep is interrupted.
            sWorkerThread = null;
            if (worker != null)
                worker.interrupt();
            bIsInstantebackupRunning = false;
            super.onDestroy();
        }

        @Override
        public void onLowMemory() {
            Log.d("InstantBackupService", "onLowMemory");
            super.onLowMemory();
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service cannot be bound and is only started.
            return null;
        }
    }
}
