/*
 * Restores a stored list of backed-up files on a background worker thread, one intent per run.
 * onHandleIntent reads the resume and target options from the intent extras, loads the list from
 * DataStorage and hands it to vStartRestoringFiles. That loop sorts the list, then downloads each
 * entry through a per-file expiring link, resuming partial cache files with an HTTP Range request.
 * Each finished file is copied to its original place, either as a plain File or through a granted
 * document tree, or imported as contacts, SMS, calendars, bookmarks, settings or call log. App
 * data is staged and copied into /data/data with root once the last file of a package arrives.
 * Results pass back to the loop through the shared eDownloadStatus field, and every progress or
 * outcome goes to the caller's Messenger found in the static bundle.
 */
package com.obrono.gcloudbackup;

import SystemBackup.SettingsBackup;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.DocumentPikerUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.EventGeneralError;
import com.stericson.RootTools.CommandCapture;
import com.stericson.RootTools.RootTools;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Pattern;

import vcard.io.ContactBackUp;

/**
 * The lint suppression covers the partial wake lock that handleWakeLock acquires without a
 * timeout. The lock is held for the whole restore loop and released at its end or in onDestroy.
 */
@SuppressLint("Wakelock")
public class RestoreFilesService extends IntentService {
    private static final String TAG = "RestoreFilesService";
    private Context mContext;
    private G9Utility oUtility;
    private G9SharedPreferences oSharedPreferences;
    private G9NotificationManager oNotificationManager;
    private DataStorage oDataStorage;
    private G9Log oG9Log;
    private RestoreFilesManager oRestoreFilesManager;
    private PowerManager oPowerManager;
    private PowerManager.WakeLock oWakeLock;
    private RestoreFileInfo oRestoreFileInfo;
    /**
     * Importers are created again for each imported file in vManageFileTypeIsImport, so these
     * fields only ever hold the most recent one.
     */
    private ContactBackUp oContactBackUp = null;
    private SettingsBackup oSettingsBackup = null;
    /**
     * Opened by initConnection and left open on success. vStartDownloadForFile reads its content
     * length, then downloadFile consumes the stream and sets the field back to null.
     */
    private HttpURLConnection oConnection = null;
    /**
     * Filled from DataStorage and sorted in place. A list index is both the resume position given
     * by the StartIndex extra and, plus one, the file order shown to the user.
     */
    private ArrayList<FileInfo> arListToRestore;
    /**
     * A 32 KiB read buffer for each HTTP download chunk.
     */
    private final int BUFFER_SIZE = 32768;
    private int nTotalFilesCountToRestore = 0;
    /**
     * The first list index to process. A value equal to the list size means everything was already
     * restored.
     */
    private int nStartIndex;
    private boolean bRetry;
    /**
     * A running byte count across all files, seeded from the TotalDownloaded extra. Together with
     * lTotalFileSizeToRestore it drives the percentage shown in progress messages.
     */
    private long lTotalSizeDownloaded;
    /**
     * Static so other components can see whether a restore is running. onHandleIntent sets it and
     * onDestroy clears it.
     */
    public static Boolean isRunning = false;
    /**
     * Checked by the restore loop, by downloadFile before moving a file and by
     * vInitiateHandlerMessage. Within this class it is only ever set to true, on expiry or on a
     * final failure.
     */
    public static Boolean forceStop = false;
    /**
     * The sum of all file sizes, used as the divisor of every progress percentage.
     * getSizeFromExpiryLink can still grow it when a file's size was unknown.
     */
    private long lTotalFileSizeToRestore = 0;
    private String internalSdCardPath;
    private String externalSdCardPath;
    /**
     * The destination of the file just restored, which the loop passes to the media scanner.
     * vStartDownloadForFile clears it first so a failed file never triggers a scan.
     */
    private String restoredFilePhysicalPath="";
    /**
     * Bound to the main looper so that bus events posted from the worker thread are delivered on
     * the main thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The result channel from vStartDownloadForFile, initConnection and downloadFile back to the
     * loop. Each run starts at NotSet, and an untouched NotSet is treated as a retryable failure.
     */
    public Enumeration.DownloadStatus eDownloadStatus;
    /**
     * When true, the PreInitiate notification is not shown, a RemoteException on send runs
     * onDestroy, and the UserSignedIn preference is cleared after the run.
     */
    private boolean FromReviving=false;
    /**
     * Paths of app-data files downloaded in this run. It is recreated every time the list is
     * loaded.
     */
    private ArrayList<String> packageFilesList;
    /**
     * The staging folder for app data under the app cache directory. Each package's files land
     * here at their relative path until copyAppData moves them, and vClearAppsCached wipes it.
     */
    private String APPS_CACHE_FOLDER="";
    private static final String APPS_FOLDER ="APPS_DATA";
    private String sDeviceID;
    /**
     * A lazy in-memory copy of the uploaded-files table, keyed by the base64 file name. It keeps
     * updateOrAddFileToDB from inserting the same file twice in one run.
     */
    private HashMap<String, G9File> mapUploadedFile;
    public static final String EXTRA_MESSENGER = "com.obrono.gcloudbackup.EXTRA_MESSENGER";

    public static final String EXTRA_IS_MIGRATION = "RestoreFilesService.EXTRA_IS_MIGRATION";
    public static final String EXTRA_DOWNLOAD_TO_ORGINAL = "extra_download_to_orginal";
    /**
     * Requires at least two dot-separated segments, each starting with a letter. For example,
     * "com.example" matches but "example" or "1a.b" do not. copyAppData checks this before the
     * name reaches any root shell command.
     */
    private static final Pattern PACKAGE_NAME_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");
    /**
     * When false, files go to the downloads folder under their lowercased name, the SAF path is
     * never used and no database record is written.
     */
    private boolean isDownloadToOrignal=true;
    private boolean changePathToDownloadsFolder=false;
    /**
     * The extras of the current intent. It is static so the importers and UpdateProgress can share
     * or replace it, and vInitiateHandlerMessage reads the Messenger from it.
     */
    public static Bundle bundle;
    /**
     * Tracks whether initConnection is on its first try for the current file. A first 403 flips it
     * to false for a single retry with a fresh link, and every other outcome sets it back to true.
     */
    private boolean isFirstTime = true;
    /**
     * The TAG passed to IntentService becomes the name of the worker thread that runs
     * onHandleIntent.
     */
    public RestoreFilesService() {
        super(TAG);
    }

    /**
     * Builds the helpers once per service instance and opens the database connection that
     * onDestroy closes. It also prepares a partial wake lock and resolves the storage roots that
     * the path mapping below depends on.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        oUtility = new G9Utility(mContext);
        oDataStorage = new DataStorage(mContext);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oNotificationManager = new G9NotificationManager(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        oPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        oWakeLock = oPowerManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, TAG);
        internalSdCardPath =StorageUtil.getInternalSdcardPath();
        externalSdCardPath = StorageUtil.getExternalSdcardPath();
        // The app-data staging root. Both vStartDownloadForFile and copyAppData build paths from
        // it, so they must agree on this layout.
        APPS_CACHE_FOLDER=GSUtilities.getCacheDir(mContext) + File.separator + APPS_FOLDER;
        oDataStorage.openDBConnection();
        oG9Log.Log(TAG + " : ## UserInfo ## " + oUtility.getUserInfoText());
        oG9Log.Log(TAG + " : onCreate : InternalSdCardPath = " + internalSdCardPath + " : ExternalSdCardPath = " + externalSdCardPath);
        // From Android 8 a started background service must move to the foreground. The
        // notification uses the manager's channel with sound and vibration turned off.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, oNotificationManager.getNotificationsChannle().getId())
                    .setContentTitle( getString(R.string.notification_TitleRestore))
                    .setSmallIcon(R.drawable.notification_logo).setSound(null).setVibrate(null).build();

            startForeground(G9Constant.PrimaryNotificationId, notification);
        }

    }

    /**
     * Runs on the worker thread, one intent at a time. With no extras, it only posts a general
     * error event on the main thread. Otherwise it restores and then starts either migration or a
     * first-time backup.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        isRunning = true;
        bundle = intent.getExtras();
        if (bundle == null)  mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new EventGeneralError());
            }
        });
        else {
            // The resume state (StartIndex, TotalDownloaded, IsRetry) lets a restarted run
            // continue after the last file that finished, without recounting progress.
            nStartIndex = bundle.getInt("StartIndex", 0);
            lTotalSizeDownloaded = bundle.getLong("TotalDownloaded", 0);
            bRetry = bundle.getBoolean("IsRetry", false);
            sDeviceID = bundle.getString("DeviceID");
            boolean isStartMigration = bundle.getBoolean(EXTRA_IS_MIGRATION);
            // Defaults to true, so callers that leave this extra out restore files to their
            // original paths.
            isDownloadToOrignal=bundle.getBoolean(EXTRA_DOWNLOAD_TO_ORGINAL,true);
            FromReviving=bundle.getBoolean("FromReviving");
            oRestoreFilesManager = new RestoreFilesManager(mContext, sDeviceID);
            oRestoreFileInfo = new RestoreFileInfo();
            oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
            // The notification id from the caller travels inside the progress object that every
            // Messenger message carries.
            oRestoreFileInfo.setmNotificationId(bundle.getInt("NotifId"));

            // Loading must come first because bCheckEnvironmentStateOK and the loop read
            // arListToRestore and the totals it computes.
            vLoadFileListIntoMemory();
            vStartRestoringFiles();


            // A reviving run clears the sign-in flag once the restore has returned, so the
            // oUtility.isSingIn() check just below reads the updated preference.
            if(FromReviving)
                oSharedPreferences.setPreferences("UserSignedIn", false);

            // After the restore, a migration request takes priority. Otherwise a signed-in user
            // gets a first-time backup.
            if (isStartMigration) {
                oUtility.startMigrationService(true);
            } else if (oUtility.isSingIn()) {
                BackupServiceUtil.runFirstTimeBackup(mContext);
            }
        }
    }

    /**
     * Reads the stored list and sums the file sizes. For example, sizes 100 and 250 give a count
     * of 2 and a total of 350 bytes. The sum adds to whatever value the field already holds.
     */
    private void vLoadFileListIntoMemory() {
        arListToRestore = oDataStorage.arReadRestoreFileList();
        nTotalFilesCountToRestore = arListToRestore.size();
        packageFilesList=new ArrayList<>();

        //Calc All Files Sise
        for (FileInfo oFileInfo : arListToRestore) {
            lTotalFileSizeToRestore += oFileInfo.getFileSize();
        }
    }

    /**
     * The main restore loop. It checks the environment, takes the wake lock, optionally checks
     * account expiry, sorts the list and then downloads each file with up to five attempts. The
     * outcome of the last file processed decides the final message.
     */
    public void vStartRestoringFiles() {
        if(bCheckEnvironmentStateOK() && !forceStop) {
            // Held until the end of this method. The early return on an expired account leaves it
            // held until onDestroy releases it.
            handleWakeLock(true);
            oRestoreFileInfo.setTotalFilesToSizeRestore(lTotalFileSizeToRestore);
            oRestoreFileInfo.setTotalFilesCountToRestore(nTotalFilesCountToRestore);
            int nFilesCount = nTotalFilesCountToRestore;

            // Only a fresh run shows the notification and re-checks the account. Resumed runs skip
            // straight to downloading.
            if (nStartIndex == 0) {
                vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.PreInitiate);

                //Check if the account expired
                try {
                    UserManager oUserManager = new UserManager(mContext);
                    // The isExpired preference is consulted only when authentication reports error
                    // code 0. Any exception is swallowed, so the restore goes on.
                    oUserManager.authenticateUser(true);

                    if (oUserManager.nErrorCode == 0) {
                        boolean isExpired = oSharedPreferences.getPreferences("isExpired", false);
                        if (isExpired) {
                            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.AccountExpired);
                            return;
                        }
                    }
                } catch (Exception e) {
                }

            } else if (nFilesCount == nStartIndex) {
                eDownloadStatus = Enumeration.DownloadStatus.Success;
            }

            //sort file list by packagename
            Collections.sort(arListToRestore, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    int Compare = 1;
                    if ((!(o1.getPackageName() == null) && !o1.getPackageName().equals("-1")) || (!(o2.getPackageName() == null) && !o2.getPackageName().equals("-1")))
                    {
                        if ((!(o1.getPackageName() == null)) && !(o2.getPackageName() == null) && ((!(o1.getPackageName().equals("-1"))) && (!(o2.getPackageName().equals("-1")))))
                            Compare = o1.getPackageName().compareToIgnoreCase(o2.getPackageName());
                        else if (o1.getPackageName() == null)
                            Compare = -1;
                        else if (o1.getPackageName().equals("-1"))
                            Compare = -1;
                        else
                            Compare = 1;
                    }
                    else  //order media files by last modified date
                    {
                        if (o1.getLastDateModified() > o2.getLastDateModified())
                            Compare = 1;
                        else if(o1.getLastDateModified() < o2.getLastDateModified())
                            Compare = -1;
                        else
                            Compare = 0;

                    }
                    return Compare;
                }
            });

            // A fresh run wipes any staged app data. A retry keeps it so already staged files of a
            // package stay in place.
            if (!bRetry) {
                vClearAppsCached();

            }
            // Set to false by a failed copyAppData, which ends the loop at once.
            boolean bDoneCopying = true;
            boolean bIsExternalCardMemory = false;

            // Attempts are counted per file, while failures count consecutive skipped files. Five
            // skipped files in a row end the loop, and any success resets both counters.
            int nDownloadFileAttempts = 0;
            int numberOfFailedFiles = 0;
            oG9Log.Log(TAG + " : vStartRestoringFiles :: nFilesCount = " + nFilesCount);

            for (int nIndex = nStartIndex; nIndex < nFilesCount && !forceStop && numberOfFailedFiles < 5 && bDoneCopying; nIndex++) {
                // A file that failed five times is skipped. For example, if index 3 keeps failing,
                // each failure steps nIndex back so 3 runs again. On the sixth pass the counter is
                // 5, so continue moves on to index 4 and one more failed file is counted.
                if (nDownloadFileAttempts == 5) {
                    nDownloadFileAttempts = 0;
                    numberOfFailedFiles++;
                    continue;
                }

                // Reset so that a path that sets no status counts as NotSet and is retried.
                eDownloadStatus = Enumeration.DownloadStatus.NotSet;

                try {
                    vStartDownloadForFile(nIndex);

                    switch (eDownloadStatus) {
                        case Success:
                            nDownloadFileAttempts = 0;
                            numberOfFailedFiles = 0;

                            // if the file is APP File will be copied after the last item of the APP
                            if(!(arListToRestore.get(nIndex).getPackageName() == null) && !arListToRestore.get(nIndex).getPackageName().equals("-1") && !(MatcherUtil.isSmartAppPath(arListToRestore.get(nIndex).getFilePath()))){
                                packageFilesList.add(arListToRestore.get(nIndex).getFilePath());
                                //If End of files or it is the last App file
                                if(nFilesCount!=nIndex+1){
                                    //Check only if the next file has another package name
                                    if(!arListToRestore.get(nIndex).getPackageName().equals(arListToRestore.get(nIndex + 1).getPackageName())){
                                        //Copy App Internal and External data
                                        bDoneCopying=copyAppData(arListToRestore.get(nIndex).getPackageName());

                                    }
                                }
                                else{//last App File
                                    //Copy App Internal and External data
                                    bDoneCopying=copyAppData(arListToRestore.get(nIndex).getPackageName());
                                }

                            }

                            // Records that some file targets the removable card. At the end this
                            // picks RestoreExternalFileCompleted when that card cannot be written.
                            if (!arListToRestore.get(nIndex).getIsPhoneMemory()){
                                bIsExternalCardMemory = true;
                            }

                            // The path is set only by a completed move or by a file found already
                            // in place, so just those files are scanned.
                            if(!GSUtilities.isNullOrEmpty(restoredFilePhysicalPath))
                                new MyMediaScanner(getApplicationContext(),restoredFilePhysicalPath);

                            break;
                        // Expiry is reported here, and the check after the switch then stops the
                        // loop.
                        case Expired:
                            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.AccountExpired);
                            break;
                        // Retryable outcomes step the index back so the loop's increment repeats
                        // the same file, then pause one second. wait needs the manager's monitor,
                        // hence the synchronized block. Any other status, such as NotEnoughSpace,
                        // falls to default and the loop moves to the next file.
                        case NotConnected:
                        case EOF:
                        case GeneralError:
                        case NotSet:

                            nIndex = nIndex - 1;
                            nDownloadFileAttempts++;
                            synchronized (oRestoreFilesManager) {
                                oRestoreFilesManager.wait(1000);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (InterruptedException e) {
                    nDownloadFileAttempts++;
                } catch (Exception e) {
                    oG9Log.Log(TAG + " : vStartRestoringFiles : Exception= " + oUtility.getErrorMessage(getClass(), e));
                    nDownloadFileAttempts++;
                }

                // Expiry sets forceStop, which from now on mutes every handler message, and leaves
                // the loop.
                if (eDownloadStatus == Enumeration.DownloadStatus.Expired) {
                    forceStop = true;
                    break;
                }
            }

            // The final outcome comes only from the status of the last file processed, not from a
            // tally of the whole run.
            if (eDownloadStatus == Enumeration.DownloadStatus.Success) {

                // Original-location restores with files meant for an unwritable removable card get
                // their own completion message. The plain completion message is sent only if no
                // app-data copy failed.
                if (isDownloadToOrignal && bIsExternalCardMemory && !oUtility.canWriteToExternalStorage(externalSdCardPath)) {

                    vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreExternalFileCompleted);
                } else if(bDoneCopying){
                    vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreFileCompleted);
                }

                oNotificationManager.vRemoveNotification();
                startTimelineServiceIfPaused();
            } else if (eDownloadStatus == Enumeration.DownloadStatus.NotConnected) {
                vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.ConnectionFailed);
                forceStop = true;
            } else if (eDownloadStatus == Enumeration.DownloadStatus.NotEnoughSpace) {
                vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.NotEnoughSpace);
                forceStop = true;
            } else if (eDownloadStatus == Enumeration.DownloadStatus.GeneralError) {
                vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.GeneralError);
                forceStop = true;
            }

            // Releases the lock taken at the start. handleWakeLock ignores a lock that is not
            // held.
            handleWakeLock(false);
        }
    }

    /**
     * Returns true only for a non-empty list with mounted external storage. Otherwise it fills the
     * error header and message and sends RestoreError to the caller.
     */
    private boolean bCheckEnvironmentStateOK() {
        boolean bEnvOK = false;

        if(arListToRestore == null || arListToRestore.size() == 0) {
            oG9Log.Log(TAG + " : bCheckEnvironmentStateOK :: alFileInfo empty");
            oRestoreFileInfo.setErrorHeader("File Error");
            oRestoreFileInfo.setErrorMessage("Could not read files to prepare");
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreError);

        } else if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            oG9Log.Log(TAG + " : bCheckEnvironmentStateOK :: MEDIA NOT MOUNTED");
            oRestoreFileInfo.setErrorHeader("SDCARD Error");
            oRestoreFileInfo.setErrorMessage("SDCARD is not mounted.");
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreError);

        } else {
            bEnvOK = true;
        }
        return bEnvOK;
    }

    /**
     * Restores one list entry and reports through eDownloadStatus. It maps the stored path to a
     * cache file and reuses or resumes a cached copy. It skips files already at their destination,
     * then opens a link, checks free space and downloads.
     */
    private void vStartDownloadForFile(int nFileOrder) {
        long lDownloadStartByte = 0;
        String sNewDownloadPathFolder;

        oG9Log.Log(TAG + " : vStartDownloadForFile :: Start File Index #" + nFileOrder);

        // Cleared so that the loop scans only a path set while restoring this file.
        restoredFilePhysicalPath="";

        try {
            FileInfo oFileInfo = arListToRestore.get(nFileOrder);

            String filePath = oFileInfo.getFilePath();
            boolean isAppData=false;
            boolean isSmartAppData = false;

            // Sorting into three kinds: a package name plus a smart-app path means smart app data,
            // a package name alone means app data, and no package ("-1" or null) means an ordinary
            // file.
            if(!(oFileInfo.getPackageName()==null) && !oFileInfo.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(oFileInfo.getFilePath()))
                isSmartAppData=true;

            if(!(oFileInfo.getPackageName()==null) && !oFileInfo.getPackageName().equals("-1") && !isSmartAppData)
                isAppData=true;

            String sCacheMemoryPath = "";

            File restoredFile = null;
            oG9Log.Log(TAG + " : vStartDownloadForFile :  Start : FilePath = " + filePath);

            // A leading "1" marks phone memory and a leading "2" the removable card. The first
            // five characters are dropped and anything from "*M" onward is cut. For example,
            // "12345DCIM/a.jpg*Mx" becomes "DCIM/a.jpg".
            if(!isAppData)
            {
                if(filePath.startsWith("1")) oFileInfo.setIsPhoneMemory(true);
                else if (filePath.startsWith("2")) oFileInfo.setIsPhoneMemory(false);

                sNewDownloadPathFolder = filePath.substring(5);



                int lastIndex =sNewDownloadPathFolder.indexOf("*M");
                if (lastIndex !=-1)
                {
                    sNewDownloadPathFolder = sNewDownloadPathFolder.substring(0,lastIndex);
                }

                // Smart app paths also lose everything up to and including the first slash, so
                // "a/b/c" becomes "b/c".
                if(isSmartAppData)
                {
                    lastIndex = sNewDownloadPathFolder.indexOf("/");
                    if(lastIndex !=-1)
                    {
                        sNewDownloadPathFolder = sNewDownloadPathFolder.substring(lastIndex+1,sNewDownloadPathFolder.length());
                    }
                }

                oFileInfo.setPhysicalFilePath(sNewDownloadPathFolder);
                // Ordinary and smart files are staged in the external cache directory under their
                // file name alone, not their folder path.
                sCacheMemoryPath = getCacheDirs();
                restoredFile = new File(sCacheMemoryPath + File.separator + oFileInfo.getFileName());

                restoredFile.getParentFile().mkdirs();

            }
            else
            {
                // App data drops only the first two characters and is staged under the staging
                // folder at its full relative path. This keeps the tree that copyAppData later
                // copies.
                sNewDownloadPathFolder = filePath.substring(2);

                int lastIndex = sNewDownloadPathFolder.indexOf("*M");

                if (lastIndex != -1) {
                    sNewDownloadPathFolder = sNewDownloadPathFolder.substring(0, lastIndex);
                }

                oFileInfo.setPhysicalFilePath(sNewDownloadPathFolder);
                sCacheMemoryPath = APPS_CACHE_FOLDER;
                restoredFile = new File(sCacheMemoryPath + File.separator + oFileInfo.getPhysicalFilePath());
                restoredFile.getParentFile().mkdirs();

                // Empty app files are created here, because the zero-size shortcut further down
                // returns without downloading them.
                if(oFileInfo.getFileSize()==0)
                    restoredFile.createNewFile();

            }

            // A non-empty cached copy is either reused, resumed or deleted before any network
            // work.
            if (restoredFile.exists() && restoredFile.length() != 0) {
                oG9Log.Log(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist in cache of size " + restoredFile.length());

                if(!isAppData)
                {
                    // Either an equal size or an equal modification time is taken as a complete
                    // download, and the copy is moved at once without touching the network.
                    if (restoredFile.length() == oFileInfo.getFileSize() || restoredFile.lastModified() == oFileInfo.getLastDateModified()) {
                        oG9Log.Log(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist cache, I am just moving it");

                        //CheckFileType
                        Boolean isImportedFile = GSUtilities.isImportedFile(oFileInfo.getFileName());

                        // Imported data files are never reused from cache. The copy is deleted and
                        // the flow carries on to download a fresh one.
                        if (isImportedFile) {
                            //cached imported files are removed and downloaded again
                            vDeleteFile(restoredFile.getPath());
                        } else {

                            // The document-tree copy is used only above KitKat with a granted
                            // tree, an original-location restore and a file for the removable
                            // card. Every other case uses a plain File copy.
                            if(GSUtilities.ISAboveKitKat() && DocumentPikerUtil.isTakePermissions(mContext) && isDownloadToOrignal && !oFileInfo.getIsPhoneMemory())
                                bMoveDocumentToOriginalPath(restoredFile.getPath(), oFileInfo.getPhysicalFilePath(),oFileInfo.getFileSize(), oFileInfo.getIsPhoneMemory(), oFileInfo);
                            else
                                bMoveFileToOriginalPath(restoredFile.getPath(), oFileInfo.getPhysicalFilePath(),oFileInfo.getFileSize(), oFileInfo.getIsPhoneMemory(),oFileInfo);

                            eDownloadStatus = Enumeration.DownloadStatus.Success;
                            return;
                        }
                    } else {
                        // A smaller cache file is resumed from its length. For example, 4096 of
                        // 10000 bytes gives a request starting at byte 4096. A larger one is
                        // deleted and the download starts at 0.
                        if (!isSmartAppData) {

                            if (restoredFile.length() > oFileInfo.getFileSize()) {
                                oG9Log.Log(TAG + " : vStartDownloadForFile :: file in cache is bigger than file to download, filr in cache will be deleted");
                                vDeleteFile(restoredFile.getPath());
                            } else {
                                oG9Log.Log(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist cache, Resume Restore at " + restoredFile.length());
                                lDownloadStartByte = restoredFile.length();
                            }
                        } else {
                            oG9Log.Log(TAG + " : vStartDownloadForFile :: it's Smart App File existing and the size is deifferent, Removing it from cache");
                            vDeleteFile(restoredFile.getPath());
                        }

                    }
                }
                else //IssAppDat
                {
                    // App data is never resumed. Any cached copy is deleted and downloaded in
                    // full.
                    oG9Log.Log(TAG + " : vStartDownloadForFile :: it's App File Removing it from cache");
                    vDeleteFile(restoredFile.getPath());
                }
            }

            // The progress object shows smart files under a fixed app label and app data under its
            // app name. Ordinary files show their own name with package "-1".
            oRestoreFileInfo.setCurrentDownloadIndex(nFileOrder);

            if (!isAppData && !isSmartAppData) {
                oRestoreFileInfo.setFileName(oFileInfo.getFileName());
                oRestoreFileInfo.setPackageName("-1");
            } else {
                if (isSmartAppData)
                    oRestoreFileInfo.setFileName(getString(R.string.setting_WhatsApp));
                else
                    oRestoreFileInfo.setFileName(oFileInfo.getAppName());

                oRestoreFileInfo.setPackageName(oFileInfo.getPackageName());
            }

            oRestoreFileInfo.setFileOrder(nFileOrder + 1);
            oRestoreFileInfo.setTotalFilesCountToRestore(nTotalFilesCountToRestore);

            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.PreDownload);


            // Empty app files already exist in staging, so they count as done with no request.
            if (oFileInfo.getFileSize() == 0 && isAppData) {
                eDownloadStatus = Enumeration.DownloadStatus.Success;
                return;
            }

            // Chooses the root used to check whether the file is already in place. Phone-memory
            // app data gets an empty parent, which makes the File constructor resolve the path
            // against the system default directory. If no removable card path exists, a fallback
            // folder under internal storage is created and treated as phone memory.
            boolean IsInteranlMemory = oFileInfo.getIsPhoneMemory();

            if (IsInteranlMemory && isAppData) {
                sCacheMemoryPath = "";
            } else if (IsInteranlMemory) {
                sCacheMemoryPath = internalSdCardPath;
            } else {
                sCacheMemoryPath = externalSdCardPath;
                if (GSUtilities.isNullOrEmpty(sCacheMemoryPath))
                {
                    sCacheMemoryPath = internalSdCardPath + File.separator + "G Cloud External";
                    IsInteranlMemory = true;
                    File root = new File(sCacheMemoryPath);
                    if ((!root.exists()) || (!root.isDirectory())) {
                        root.mkdir();
                    }
                }
            }

            File orignalFile = new File(sCacheMemoryPath, oFileInfo.getPhysicalFilePath());

            // A file already at its destination with the same size is not downloaded again. It is
            // recorded in the database, its size is added to progress, and it is marked for a
            // media scan.
            if (isDownloadToOrignal && orignalFile.exists() && orignalFile.length() == oFileInfo.getFileSize()) {
                oG9Log.Log(TAG + " : vStartDownloadForFile " + oFileInfo.getFileName() + " :: file exist in SD-CARD no need to download");

                G9File oG9File;
                if(isSmartAppData){
                    oG9File=new G9File(orignalFile, oFileInfo.getAppName(), oFileInfo.getPackageName(), true, orignalFile.length(),3,IsInteranlMemory, internalSdCardPath, externalSdCardPath);
                    oG9File.setDeviceId( DeviceInfoUtil.getMainDeviceId(mContext));
                }
                else
                    oG9File = G9File.getMediaG9File(mContext,orignalFile);

                updateOrAddFileToDB(oG9File);

                //Update the progress
                lTotalSizeDownloaded = lTotalSizeDownloaded + oFileInfo.getFileSize();
                oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
                // The percentage is bytes done times 100 over the total. For example, 30 MB done
                // of 120 MB gives 25.
                oRestoreFileInfo.setTotalNotificationbarProgress((int) (lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore));
                vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreProgress);


                eDownloadStatus = Enumeration.DownloadStatus.Success;

                restoredFilePhysicalPath=orignalFile.getAbsolutePath();
                return;
            }

            // On false, initConnection has already set eDownloadStatus, including Success for
            // files it decided to skip.
            if (!initConnection(oFileInfo, lDownloadStartByte))
                return;
            // An ordinary file stored with size 0 takes its size from the link before the
            // download.
            if(!isAppData && oFileInfo.getFileSize() == 0)
                getSizeFromExpiryLink(oFileInfo);

            //Checking that there is enough space to recieve the file
            double fileSize = oConnection.getContentLength() / (1024.0 * 1024.0);
            if (!(GSUtilities.bHasAvailableSize(fileSize, oFileInfo.getIsPhoneMemory()))) {
                // The connection is dropped here because no download will read from it.
                oConnection.disconnect();
                eDownloadStatus = Enumeration.DownloadStatus.NotEnoughSpace;
                return;
            }

            // The boolean result is not used. downloadFile reports through eDownloadStatus.
            downloadFile(restoredFile, oFileInfo, isAppData, lDownloadStartByte);

            oG9Log.Log(TAG + " : vStartDownloadForFile :: End");

        } catch (MalformedURLException e) {
            oG9Log.Log(TAG + " : vStartDownloadForFile : MalformedURLException : " + oUtility.getErrorMessage(getClass(), e));
            eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
        } catch (IOException e) {
            oG9Log.Log(TAG + " : vStartDownloadForFile : IOException : " + oUtility.getErrorMessage(getClass(), e));
            eDownloadStatus = Enumeration.DownloadStatus.NotConnected;
        }
    }



    /**
     * Turns the link result from the manager into a status and, on success, an open connection.
     * Skip outcomes (general errors, a missing file, a second 403 or 404) set skip progress as if
     * this file were done. For example, 40 bytes done, a 20-byte file, start 0 and a 200-byte
     * total give 30 percent.
     */
    private boolean initConnection(FileInfo oFileInfo, long lDownloadStartByte) throws IOException {
        oG9Log.Log(TAG + " : initConnection : start");
        boolean downloadRes = true;
        FileInfo oExpiryFileInfo = oRestoreFilesManager.oGetExpiryDownloadLinks(oFileInfo);

        switch (oRestoreFilesManager.enumGenerateExpiryLinks) {
            case NotConnected:
                eDownloadStatus = Enumeration.DownloadStatus.NotConnected;
                downloadRes = false;
                isFirstTime = true;
                break;
            case Failed:
            case TargetIsEmpty:
            case SOAPError:
            case XMLParsingError:
            case GeneralError:
                eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
                //Update the progress
                oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oExpiryFileInfo.getFileSize() - lDownloadStartByte) * 100 / lTotalFileSizeToRestore));
                oRestoreFileInfo.setSkipDownloaded(oExpiryFileInfo.getFileSize() - lDownloadStartByte);
                isFirstTime = true;
                downloadRes = false;
                break;
            case Expired:
                eDownloadStatus = Enumeration.DownloadStatus.Expired;
                downloadRes = false;
                isFirstTime = true;
                break;
            // A file that no longer exists on the server counts as done. Its server record is
            // deleted under this run's device id, and a failed delete is only printed.
            case NotExist:
                //Update the progress
                oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oExpiryFileInfo.getFileSize() - lDownloadStartByte) * 100 / lTotalFileSizeToRestore));
                oRestoreFileInfo.setSkipDownloaded(oExpiryFileInfo.getFileSize() - lDownloadStartByte);
                eDownloadStatus = Enumeration.DownloadStatus.Success;
                try {
                    //Deleting the file record
                    DeleteFilesManager deleteFilesManager = new DeleteFilesManager(mContext);
                    deleteFilesManager.sDeviceID = sDeviceID;
                    deleteFilesManager.alFileInfo.add(oExpiryFileInfo);
                    deleteFilesManager.vDeleteFiles();
                } catch (CustomExceptions customExceptions) {
                    customExceptions.printStackTrace();
                }

                downloadRes = false;
                break;
            default:
                // A GET request. A non-zero start byte adds an open-ended Range header, so 4096
                // becomes "bytes=4096-".
                URL oUrl = new URL(oExpiryFileInfo.getExpiryLink());
                oConnection = (HttpURLConnection) oUrl.openConnection();

                oConnection.setRequestMethod("GET");
                oConnection.setRequestProperty("Connection", "Keep-Alive");
                if (lDownloadStartByte != 0)
                    oConnection.setRequestProperty("Range", String.format("bytes=%1$d-", lDownloadStartByte));
                oConnection.connect();

                int nHttpStatus = oConnection.getResponseCode();
                String sHttpStatus = oConnection.getResponseMessage();

                oG9Log.Log(TAG + " : initConnection : nHttpStatus= " + nHttpStatus + ", sHttpStatus= " + sHttpStatus);

                // A 404 on the first try is a GeneralError, which the loop retries until the file
                // is skipped.
                if (isFirstTime && nHttpStatus == 404) {
                    oConnection.disconnect();
                    oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oExpiryFileInfo.getFileSize() - lDownloadStartByte) * 100 / lTotalFileSizeToRestore));
                    oRestoreFileInfo.setSkipDownloaded(oExpiryFileInfo.getFileSize() - lDownloadStartByte);
                    eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
                    downloadRes = false;
                }else if(!isFirstTime && (nHttpStatus ==404 || nHttpStatus ==403)){
                    oConnection.disconnect();
                    oRestoreFileInfo.setSkipNotificationbarProgress((int) ((lTotalSizeDownloaded + oExpiryFileInfo.getFileSize() - lDownloadStartByte) * 100 / lTotalFileSizeToRestore));
                    oRestoreFileInfo.setSkipDownloaded(oExpiryFileInfo.getFileSize() - lDownloadStartByte);
                    eDownloadStatus = Enumeration.DownloadStatus.Success;
                    downloadRes = false;
                    isFirstTime = true;
                }
                else if (nHttpStatus == 403 ) {
                    oConnection.disconnect();
                    isFirstTime = false;
                    return initConnection(oExpiryFileInfo, lDownloadStartByte);
                }
                else
                    isFirstTime = true;

                break;
        }
        return downloadRes;
    }

    /**
     * Strips the query, then parses the digits after the last "%2AS" as the size. For example,
     * ".../f%2AS1024?x" gives 1024. The size is written into the FileInfo and added to the total,
     * and the list is saved again so a resumed run keeps it. Any parse failure leaves the size
     * unchanged.
     */
    private void getSizeFromExpiryLink(FileInfo oExpiryFileInfo){
        try {
            long oFileSize = 0;
            String adjustedExpiryLink = oExpiryFileInfo.getExpiryLink();
            int lastIndex = adjustedExpiryLink.indexOf("?");
            if (lastIndex!=-1) {
                adjustedExpiryLink = adjustedExpiryLink.substring(0, lastIndex);
                String sizeKey = "%2AS";
                lastIndex = adjustedExpiryLink.lastIndexOf(sizeKey);
                if (lastIndex!=-1){
                    oFileSize = Long.valueOf(adjustedExpiryLink.substring(lastIndex + sizeKey.length(), adjustedExpiryLink.length()));
                    oExpiryFileInfo.setFileSize(oFileSize);
                    lTotalFileSizeToRestore += oFileSize;
                    oRestoreFileInfo.setTotalFilesToSizeRestore(lTotalFileSizeToRestore);
                    oDataStorage.vWriteRestoreFileList(arListToRestore);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Streams the open connection into the cache file in append mode, so resumed bytes follow the
     * ones already there. Progress messages go out at most every 500 ms. After a successful
     * download, the finally block imports or moves the file. Returns true on success and false on
     * an exception.
     */
    private boolean downloadFile(File downloadFile, FileInfo oFileInfo, boolean isAppData, long lDownloadStartByte) {
        InputStream is = null;
        FileOutputStream fos = null;

        byte[] bBuffer = new byte[BUFFER_SIZE];
        int nBytesRead = 0;
        long nTotalNotificationbarProgress;
        boolean bDeleteFile = true;
        // The resumed part is counted first so the percentage starts where the cached bytes end.
        lTotalSizeDownloaded = lTotalSizeDownloaded + lDownloadStartByte;
        oG9Log.Log(TAG + " : downloadFile : Start, FileName = " + oFileInfo.getFileName());
        long lastUpdateTime=0;
        try {

            fos = new FileOutputStream(downloadFile, true);
            is = new DataInputStream(oConnection.getInputStream());

            // read returns -1 at the end of the stream. A read of 0 would also end this loop.
            while ((nBytesRead = is.read(bBuffer)) > 0) {
                lTotalSizeDownloaded = lTotalSizeDownloaded + nBytesRead;
                nTotalNotificationbarProgress = lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore;
                oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
                oRestoreFileInfo.setTotalNotificationbarProgress((int) nTotalNotificationbarProgress);
                if(System.currentTimeMillis() > (lastUpdateTime + 500)){
                    vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreProgress);
                    lastUpdateTime=System.currentTimeMillis();
                }

                fos.write(bBuffer, 0, nBytesRead);
            }
            // After the final flush, a last progress message is sent without throttling so the
            // caller sees the exact total.
            fos.flush();

            //Update the progress
            oRestoreFileInfo.setTotalDownloaded(lTotalSizeDownloaded);
            oRestoreFileInfo.setTotalNotificationbarProgress((int) (lTotalSizeDownloaded * 100 / lTotalFileSizeToRestore));
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreProgress);
            eDownloadStatus = Enumeration.DownloadStatus.Success;
            oG9Log.Log(TAG + " : downloadFile : End : eDownloadStatus= " + eDownloadStatus.toString() + ", FileName = " + oFileInfo.getFileName());
        } catch (Exception ex) {
            // FileNotFoundException is tested before IOException because it is a subclass. Partial
            // bytes stay in the cache, so a retry resumes from their length.
            bDeleteFile = false;
            if (ex instanceof EOFException)
                eDownloadStatus = Enumeration.DownloadStatus.EOF;
            else if (ex instanceof FileNotFoundException)
                eDownloadStatus = Enumeration.DownloadStatus.GeneralError;
            else if (ex instanceof IOException)
                eDownloadStatus = Enumeration.DownloadStatus.NotConnected;
            else
                eDownloadStatus = Enumeration.DownloadStatus.GeneralError;


            oG9Log.Log(TAG + " : downloadFile : Exception : " + oUtility.getErrorMessage(getClass(), ex));

        } finally {
            // The streams are closed before the file is moved or imported, so the copy reads
            // complete data.
            GSUtilities.closeRes(is);
            GSUtilities.closeRes(fos);

            // Nothing moves after a forced stop. Imported files are applied and deleted from
            // cache, ordinary files are copied to their destination, and app data stays in staging
            // for copyAppData.
            if (eDownloadStatus == Enumeration.DownloadStatus.Success && !forceStop) {
                Boolean isImportedFile = GSUtilities.isImportedFile(oFileInfo.getFileName());

                if (isImportedFile) {
                    vManageFileTypeIsImport(oFileInfo);
                    vDeleteFile(downloadFile.getPath());
                } else {

                    if (!isAppData){
                        if(GSUtilities.ISAboveKitKat() && DocumentPikerUtil.isTakePermissions(mContext) &&  isDownloadToOrignal && !oFileInfo.getIsPhoneMemory())
                            bMoveDocumentToOriginalPath(downloadFile.getPath(), oFileInfo.getPhysicalFilePath(),oFileInfo.getFileSize(),oFileInfo.getIsPhoneMemory(),oFileInfo);
                        else
                            bMoveFileToOriginalPath(downloadFile.getPath(), oFileInfo.getPhysicalFilePath(),oFileInfo.getFileSize(), oFileInfo.getIsPhoneMemory(),oFileInfo);
                    }
                }
            }

            // The connection is released on every path and the field set to null, so onDestroy
            // does not disconnect it again.
            if (oConnection != null) {
                oConnection.disconnect();
                oConnection = null;
            }
        }

        return bDeleteFile;
    }

    /**
     * Resumes a paused timeline service once a restore completes.
     */
    private void startTimelineServiceIfPaused() {
        BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
    }

    /**
     * A one-shot media scan for a single path. The constructor connects, the scan starts once the
     * connection is up, and the connection is closed when the scan completes.
     */
    private class MyMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        Context mContext;
        MediaScannerConnection mediaScanner;
        String path;

        public MyMediaScanner(Context context, String FilePath) {
            this.mContext = context;
            path = FilePath;
            mediaScanner = new MediaScannerConnection(mContext, this);
            mediaScanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            mediaScanner.scanFile(path, null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            mediaScanner.disconnect();
        }
    }


    /**
     * Each data type is checked on its own rather than with else-if, so a name matching several
     * types triggers each import. Imports read the staged file from the external cache by name.
     * Each importer gets this service, the progress object and the shared bundle.
     */
    private void vManageFileTypeIsImport(FileInfo oFileInfo) {

        String fileName = oFileInfo.getFileName();
        oG9Log.Log(TAG + " : vManageFileTypeIsImport :: Exporting " + fileName);
        if (UserExtensionsUtil.isContact(mContext, fileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreContact);
            oContactBackUp.vImportContact(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isSMS(mContext, fileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreSMS);
            oContactBackUp.vImportSMS(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isCalendars(mContext, fileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreCalendars);
            oContactBackUp.vImportCalendars(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isBookmarks(mContext, fileName)) {
            oSettingsBackup = new SettingsBackup(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreBrowser);
            oSettingsBackup.vImportBrowser(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isSettings(mContext, fileName)) {
            oSettingsBackup = new SettingsBackup(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreSettings);
            oSettingsBackup.vImportSettings(this, oRestoreFileInfo, bundle);
        }
        if (UserExtensionsUtil.isCalls(mContext, fileName)) {
            oContactBackUp = new ContactBackUp(mContext, getCacheDirs() + File.separator + oFileInfo.getFileName());
            vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.RestoreCallLog);
            oContactBackUp.vImportCallLog(this, bundle, oRestoreFileInfo);
        }
    }

    /**
     * The staging directory for ordinary files and imports. It must match the path
     * vManageFileTypeIsImport reads.
     */
    private String getCacheDirs() {


        return GSUtilities.getExternalCacheDir(mContext);

    }

    /**
     * Loads the uploaded-files table on first use, or again while it is empty. A read failure
     * leaves an empty map. A record is added only for a new key, and only when this run's device
     * id is the main device's own, so restores from another device's backup are not recorded.
     */
    private void updateOrAddFileToDB(G9File g9File)
    {
        if (mapUploadedFile == null || mapUploadedFile.isEmpty() )
        {
            try {
                oG9Log.Log(TAG + " : updateOrAddFileToDB :: try to open DB connection ");
                oDataStorage.openDBConnection();
                mapUploadedFile = oDataStorage.vReadDataBase();
                oG9Log.Log(TAG + " : updateOrAddFileToDB :: Sucess reading DB files ... count  " + mapUploadedFile.size());
            }
            catch (CustomExceptions customExceptions)
            {
                mapUploadedFile = new HashMap<String,G9File>();
            }

        }

       // update the List of restored files
        if (!mapUploadedFile.containsKey(g9File.getFileNameBase64())  && sDeviceID.equals(DeviceInfoUtil.getMainDeviceId(mContext)) )
        {
            oG9Log.Log(TAG + " : updateOrAddFileToDB: Adding Database : " + g9File.getFileVirtualPath());
            mapUploadedFile.put(g9File.getFileNameBase64(), g9File);
            oDataStorage.vAddItem(g9File, DataBaseHandler.TableType.UPLOADEDFILES, -99);
        }
    }

    /**
     * Copies a fully downloaded cache file to its destination and deletes the cache copy in every
     * branch past the size check. If the removable card cannot be written, it falls back to a
     * folder under internal storage and records the file as phone memory. Every "dcim" in the path
     * becomes "DCIM".
     */
    private void bMoveFileToOriginalPath(String sFileSourcePath, String sFileDestinationPath, long lOrignalFileSize, boolean IsPhoneMemory,FileInfo ofileinfo) {
        oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: Start");
        if (GSUtilities.isImportedFile(sFileSourcePath)) {
            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: its ImportedFile .. return");
        } else {

            String sMemoryPath = "";

            //Setting up SDCARD available path
            if (IsPhoneMemory) {
                sMemoryPath = internalSdCardPath;
            } else {
                sMemoryPath = externalSdCardPath;
                if (!oUtility.canWriteToExternalStorage(sMemoryPath))
                {
                    IsPhoneMemory=true;
                    sMemoryPath =  internalSdCardPath + File.separator + "G Cloud External";
                    File root = new File(sMemoryPath);
                    if ((!root.exists()) || (!root.isDirectory())) {
                        root.mkdir();
                    }
                }
            }

            File destinationFile = new File(sMemoryPath, sFileDestinationPath.replace("dcim","DCIM"));

            // Download-folder restores keep only the lowercased file name and never reach the
            // database update below.
            if(!isDownloadToOrignal){

                destinationFile=StorageUtil.getDownloadFolder
                        (destinationFile.getName().toLowerCase());
            }

            // Recorded before the copy, so the loop scans this path even when the copy then fails.
            restoredFilePhysicalPath = destinationFile.getPath();

            File parent = destinationFile.getParentFile();

            if (!((parent.exists()) && (parent.isDirectory()))) {
                parent.mkdirs();
            }

            File sourceFile = new File(sFileSourcePath);

            // A size different from the expected one means an incomplete download. The cache file
            // is dropped and nothing is copied.
            if (sourceFile.length() == lOrignalFileSize) {
                oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: Preparing copying file");
                oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: sourceFile = " + sourceFile.getPath());
                oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: destinationFile = " + destinationFile.getPath());

                if (oUtility.copyFile(sourceFile, destinationFile)) {

                    oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: copyFile :: Successful");
                    // The cache copy is removed only after a successful copy, so a failed copy
                    // never loses the sole copy of a file already in place.
                    vDeleteFile(sourceFile);
                    if(isDownloadToOrignal)
                    {
                        boolean isSmartAppData =false;
                        if(!(ofileinfo.getPackageName()==null) && !ofileinfo.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(ofileinfo.getFilePath()))
                            isSmartAppData=true;

                        G9File oG9File;
                        if(isSmartAppData) {
                            oG9File = new G9File(destinationFile, ofileinfo.getAppName(), ofileinfo.getPackageName(), true, destinationFile.length(), 3, IsPhoneMemory, internalSdCardPath, externalSdCardPath);
                            oG9File.setDeviceId( DeviceInfoUtil.getMainDeviceId(mContext));
                        }
                        else
                            oG9File = G9File.getMediaG9File(mContext,destinationFile);

                        updateOrAddFileToDB(oG9File);

                    }

                } else {
                    oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: copyFile :: Failed : deleting cache file");
                    vDeleteFile(sourceFile);
                }
            } else {
                oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: Orignal file does not equal the downloaded file : deleting cache file");
                vDeleteFile(sourceFile);
            }

            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: End");
        }
    }




    /**
     * The document-tree version of the move, for removable cards that need a granted tree.
     * Starting at the granted root, it walks every folder segment of the path, matching names
     * ignoring case and creating missing ones. It then writes the file in 16 KiB chunks. For
     * example, "DCIM/Camera/a.jpg" opens or creates DCIM, then Camera, then a new a.jpg.
     */
    private void bMoveDocumentToOriginalPath(String sFileSourcePath, String sFileDestinationPath, long lOrignalFileSize, boolean IsPhoneMemory,FileInfo ofileinfo) {
        oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: Start");
        if (GSUtilities.isImportedFile(sFileSourcePath)) {
            oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: its ImportedFile .. return");
        } else {

            File sourceFile = new File(sFileSourcePath);

            if (sourceFile.length() == lOrignalFileSize) {
                oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: Preparing copying file");
                oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: sourceFile = " + sourceFile.getPath());
                oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: destinationFile = " + sFileDestinationPath);


                try {

                    sFileDestinationPath=sFileDestinationPath.replace("dcim","DCIM");
                    DocumentFile  sdCardRoot=DocumentFile.fromTreeUri(mContext, GSUtilities.getTreeUri(mContext));

                    String [] paths=sFileDestinationPath.split("\\/");

                    for (int i=0;i<paths.length-1;i++)
                    {
                        DocumentFile[] files=sdCardRoot.listFiles();
                        boolean isFoundDirectory=false;

                        for (int x=0;x<files.length;x++) {
                            if (files[x].isDirectory() && files[x].getName().equalsIgnoreCase(paths[i])) {
                                sdCardRoot=files[x];
                                isFoundDirectory = true;
                                break;
                            }
                        }
                        if(!isFoundDirectory){
                            sdCardRoot=sdCardRoot.createDirectory(paths[i]);
                        }
                    }

                    // The file is created with a wildcard MIME type and the stored file name.
                    DocumentFile destinationFile= sdCardRoot.createFile("*/*",ofileinfo.getFileName());
                    OutputStream out = getContentResolver().openOutputStream(destinationFile.getUri());
                    FileInputStream inStream = null;
                    try {
                        inStream = new FileInputStream(sFileSourcePath);
                        byte[] buffer = new byte[16384];
                        int len;
                        while ((len = inStream.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                    } finally {
                        GSUtilities.closeRes(inStream);
                        GSUtilities.closeRes(out);
                    }
                    oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: copyFile :: Successful");

                    // The database record is built from a plain File at the matching path under
                    // the card root, since the document URI gives no path for that record.
                    vDeleteFile(sourceFile);
                    if(isDownloadToOrignal)
                    {
                        String sMemoryPath = "";

                        //Setting up SDCARD available path
                        if (IsPhoneMemory) {
                            sMemoryPath = internalSdCardPath;
                        } else {
                            sMemoryPath = externalSdCardPath;
                        }
                        File destinationFileO = new File(sMemoryPath, sFileDestinationPath);
                        boolean isSmartAppData =false;
                        if(!(ofileinfo.getPackageName()==null) && !ofileinfo.getPackageName().equals("-1") && MatcherUtil.isSmartAppPath(ofileinfo.getFilePath()))
                            isSmartAppData=true;
                        G9File oG9File;
                        if(isSmartAppData) {
                            oG9File = new G9File(destinationFileO, ofileinfo.getAppName(), ofileinfo.getPackageName(), true, destinationFileO.length(), 3, IsPhoneMemory, internalSdCardPath, externalSdCardPath);
                            oG9File.setDeviceId( DeviceInfoUtil.getMainDeviceId(mContext));
                        }
                        else
                            oG9File = G9File.getMediaG9File(mContext,destinationFileO);

                        updateOrAddFileToDB(oG9File);

                    }


                } catch (Exception e) {
                    oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: copyFile :: Failed : deleting cache file");
                    vDeleteFile(sourceFile);
                }
            } else {
                oG9Log.Log(TAG + " : bMoveDocumentToOriginalPath :: Orignal file does not equal the downloaded file : deleting cache file");
                vDeleteFile(sourceFile);
            }

            oG9Log.Log(TAG + " : bMoveFileToOriginalPath :: End");
        }
    }


    /**
     * Null paths are ignored. The delete result is not checked.
     */
    private void vDeleteFile(String FilePath) {
        if (FilePath != null) {
            File file = new File(FilePath);
            file.delete();
        }
    }

    private void vDeleteFile(File file) {
        if (file != null)
            file.delete();
    }

    /**
     * Sends every progress and outcome to the caller. While forceStop is set it only clears the
     * notification and sends nothing. The what field carries the enum ordinal, so the receiver
     * must use the same enum order. obj is the same RestoreFileInfo instance on every call.
     */
    private void vInitiateHandlerMessage(RestoreFileInfo oRestoreFileInfo,
                                         Enumeration.ServiceHandlerMessage mServiceHandlerMessage) {
        if (forceStop) {

            oNotificationManager.vRemoveNotification();
        } else {
            // The restore notification appears on a fresh, non-reviving start and is removed on
            // either completion message.
            if (mServiceHandlerMessage == Enumeration.ServiceHandlerMessage.PreInitiate && !FromReviving)
                oNotificationManager.vShowNotification(Enumeration.NotificationType.Restore, mContext.getString(R.string.notification_TitleRestore), mContext.getString(R.string.notification_TitleRestore), false);

            if (mServiceHandlerMessage == Enumeration.ServiceHandlerMessage.RestoreFileCompleted || mServiceHandlerMessage == Enumeration.ServiceHandlerMessage.RestoreExternalFileCompleted)
                oNotificationManager.vRemoveNotification();

            if(bundle!=null)
            {
                try {

                    Messenger messenger = (Messenger) bundle.get(EXTRA_MESSENGER);
                    Message msg = new Message();
                    msg.what = mServiceHandlerMessage.ordinal();
                    msg.obj = oRestoreFileInfo;
                    // A dead client raises RemoteException, which runs the onDestroy cleanup only
                    // for reviving runs. Other failures, such as a missing Messenger, are ignored.
                    messenger.send(msg);
                }
                catch (RemoteException e)
                {
                    if(FromReviving)
                        onDestroy();
                }
                catch (Exception ex){

                }

            }
            else
            {
                // Without a bundle there is no one to notify, so the onDestroy cleanup runs
                // directly.
                onDestroy();
            }
        }
    }

    /**
     * The callback that importers use to report counts. It replaces the shared bundle and sends
     * the given message type. A total of 0 sends nothing.
     */
    public void UpdateProgress(RestoreFileInfo oRestoreFileInfo, Bundle bundle , int RestoredContacts , int TotalContacts , Enumeration.ServiceHandlerMessage enumServiceHandlerMessage)
    {
        if (TotalContacts !=0 ){
            oRestoreFileInfo.setCountRestored(RestoredContacts);
            oRestoreFileInfo.setTotalCount(TotalContacts);
            RestoreFilesService.bundle = bundle;
            vInitiateHandlerMessage(oRestoreFileInfo,enumServiceHandlerMessage);
        }
    }

    /**
     * Copies one staged package into place with root. Without root it sends NoAccessGiven, wipes
     * staging and returns false, which ends the restore loop. The package name must match the
     * pattern because it is put into shell commands. The app is stopped and cleared first so
     * restored data is not overwritten by a running process.
     */
    public boolean copyAppData(final String PackageNam) {
        try {
            boolean isRootAvailable = RootTools.isAccessGiven();
            if (isRootAvailable == false)
            {
                vInitiateHandlerMessage(oRestoreFileInfo, Enumeration.ServiceHandlerMessage.NoAccessGiven);
                vClearAppsCached();
                return false;
            }
            else if (PackageNam == null || !PACKAGE_NAME_PATTERN.matcher(PackageNam).matches())
            {
                oG9Log.Log(TAG + " : copyAppData : Failed : invalid package name");
                vClearAppsCached();
                return false;
            }
            else
            {
                oG9Log.Log(TAG + " : copyAppData :: Start clearing " + PackageNam);

                ActivityManager amanager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                amanager.killBackgroundProcesses(PackageNam);

                // pm clear resets the app's data. The data folder is then made readable and
                // traversable by others, so the later copy and the permission walk can reach it.
                CommandCapture command_Clear = new CommandCapture(0, "pm clear " + PackageNam,
                        "chmod o+rx \"/data/data/"+PackageNam+"\"");
                RootTools.getShell(true).add(command_Clear).waitForFinish();



                oG9Log.Log(TAG + " : copyAppData :: Start copying " + PackageNam);
                String source=	APPS_CACHE_FOLDER + File.separator + PackageNam;
                File appDataPredefined = new File(source + File.separator + "PreInternalData");
                File appDataInternal = new File(source + File.separator + "InternalData"+ "/Android");



                if(appDataPredefined.exists())
                {
                    File []PreFolders=appDataPredefined.listFiles();
                    // Only the first entry of PreInternalData is used. An existing folder of the
                    // same name is deleted first so the copy replaces it, and the staged copy is
                    // deleted on success.
                    File dest=new File(internalSdCardPath +File.separator + PreFolders[0].getName());
                    if(dest.exists())
                        RootTools.deleteFileOrDirectory (dest.getAbsolutePath(), false, false);

                    boolean copySDDone= RootTools.copyFile(PreFolders[0].getAbsolutePath(),internalSdCardPath +File.separator, true, false);

                    if(copySDDone)
                        RootTools.deleteFileOrDirectory(appDataPredefined.getAbsolutePath(), false, false);
                }
                if(appDataInternal.exists())
                {
                    // Each subfolder of internal Android (for example data or obb) loses its
                    // folder for this package before the staged Android tree is copied over. On
                    // success, the staged InternalData is removed.
                    File InDataApp=new File( internalSdCardPath +"/Android");
                    File []destAll=InDataApp.listFiles();
                    for (File folder : destAll) {
                        File fpackage=new File(folder, PackageNam);
                        if(fpackage.exists())
                            RootTools.deleteFileOrDirectory (fpackage.getAbsolutePath(), false, false);

                    }
                    boolean copySD= RootTools.copyFile(appDataInternal.getAbsolutePath(),internalSdCardPath +File.separator, true, false);

                    if(copySD)
                        RootTools.deleteFileOrDirectory(appDataInternal.getParent(), false, false);
                }


                String dist="/data/data/";

                // The staged package folder is copied under /data/data/. Its result is only
                // logged, and the method still returns true.
                boolean suc= RootTools.copyFile(source,dist, true, false);

                oG9Log.Log(TAG + " : copyAppData :: Done copying " + PackageNam + " :: Status: "+suc);

                // Staging is wiped after each package. Since the list is sorted by package, it
                // holds only one package at a time.
                vClearAppsCached();

                oG9Log.Log(TAG + " : copyAppData :: Make Permissions for "+PackageNam);
                setPermissions("/data/data/"+PackageNam);
                return true;}}
        catch (Exception e)
        {
            oG9Log.Log(TAG + " : copyAppData : Failed : " + oUtility.getErrorMessage(getClass(), e));
            return false;
        }

    }


    /**
     * A root delete of the whole app-data staging folder.
     */
    private void vClearAppsCached()
    {
        oG9Log.Log(TAG + " : vClearAppsCached :: START_SCANNER Removing APPS_CACHE_FOLDER");
        RootTools.deleteFileOrDirectory (APPS_CACHE_FOLDER, false, false);
    }

    /**
     * Recursively gives mode 777 to every entry under the path through the root shell, one command
     * per entry with the path shell-quoted. A failure on one entry is printed and the walk goes
     * on.
     */
    public void setPermissions(String PkgPath)
    {
        File newFile=new File(PkgPath);
        File[] alFiles= newFile.listFiles();
        for (int i=0;i<alFiles.length;i++) {
            try {
                CommandCapture command_Per = new CommandCapture(0, "chmod 777 " + shellQuote(alFiles[i].getAbsolutePath()));
                RootTools.getShell(true).add(command_Per).waitForFinish();
                if (alFiles[i].isDirectory()) {
                    setPermissions(alFiles[i].getAbsolutePath());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into close, escaped quote,
     * reopen. For example, it's becomes 'it'\''s', which the shell reads as one literal word.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Calling this again with the same argument does nothing: acquire runs only if the lock is not
     * held, release only if it is. Both run under the lock's own monitor.
     */
    private void handleWakeLock(boolean acquire) {
        if (oWakeLock != null) {
            synchronized (oWakeLock) {
                if (oWakeLock != null) {
                    if(acquire) {
                        if( !oWakeLock.isHeld())
                            oWakeLock.acquire();
                    } else {
                        if(oWakeLock.isHeld()) oWakeLock.release();
                    }
                }
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (oG9Log != null) oG9Log.Log(TAG + " : onLowMemory");
    }

    /**
     * Clears the running flag, releases the wake lock, removes the notification, closes the
     * database and drops any open connection. Every step is guarded and exceptions are swallowed,
     * so super.onDestroy always runs even when vInitiateHandlerMessage has already called this
     * method.
     */
    @Override
    public void onDestroy() {
        try {
            isRunning = false;

            handleWakeLock(false);
            if (oG9Log != null) oG9Log.Log(TAG + " : onDestroy");

            if (oNotificationManager != null) oNotificationManager.vRemoveNotification();
            if (oDataStorage != null) oDataStorage.vCloseDBConnection();
            if (oConnection != null) oConnection.disconnect();
        }catch (Exception e) { }

        super.onDestroy();
    }


    /**
     * Starts a reviving restore from index 0 for the main device. The list must be written to
     * DataStorage before the start, because the service reads it from there rather than from the
     * intent. Extras it leaves out, such as NotifId and TotalDownloaded, default to 0.
     */
    public static void startRestoreServiceForMigration(Context context , ArrayList<FileInfo> fileInfoArrayList, boolean startMigration, Handler handler){

        DataStorage dataStorage = new DataStorage(context);
        dataStorage.vWriteRestoreFileList(fileInfoArrayList);

        Intent i = new Intent(context, RestoreFilesService.class);
        i.putExtra(EXTRA_MESSENGER, new Messenger(handler));
        i.putExtra(RestoreFilesService.EXTRA_IS_MIGRATION , startMigration);
        i.putExtra("StartIndex", 0);
        i.putExtra("DeviceID", DeviceInfoUtil.getMainDevice(context));
        i.putExtra("IsRetry", false);
        i.putExtra("FromReviving", true);
        // Asks any running instance to stop before starting again with the new list.
        context.stopService(i);
        context.startService(i);

    }
}
