/*
 * Downloads a job's pending restore objects one at a time on the calling thread, largest first,
 * and records each result. start loads every pending object for the job ID from DataStorage, while
 * startForFile takes one object and a listener for per-file progress. Both register a local cancel
 * receiver, run startDownloading, then always unregister it and call onJobFinished, even when
 * nothing was downloaded or an exception was thrown. RestoreHandler reports progress back through
 * this object's listener methods, which throttle notification updates and pass them on to the
 * optional per-file listener. The counters and mJobCancelled are shared between the download loop
 * and these callbacks.
 */
package com.obrono.intelli.entities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.managers.G9NotificationManager;
import com.obrono.intelli.managers.RestoreHandler;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.DataStorage;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.MediaScanner;
import com.myapp.base.server_requests.ServerResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadJob implements ExportedTypesRestoreListener, RestoreHandlerListener {
    /**
     * Passed as the job date, this makes every object match the filter in startDownloading, and
     * failed objects then keep their own job date instead of being stamped with it.
     */
    public static final int RESUME_WITHOUT_JOBID = -1;
    /**
     * The full cancel action is this prefix followed by the job ID, so each job's receiver reacts
     * only to its own cancel broadcast.
     */
    public static final String jobCancelReceiverFilter = AppUtil.getCurrentAppPackageName() + ".stopDownloadJob";
    RestoreHandlerListener mProgressListener;
    BroadcastReceiver jobStoppedReceiver;
    private ArrayList<G9RestoreObject> mRestoreObjects;
    private DownloadJobListener mListener;
    private Context mContext;
    private G9Log mG9Log;
    /**
     * Volatile because cancel runs from the broadcast receiver while the download loop reads the
     * flag between and after blocking calls.
     */
    private volatile boolean mJobCancelled = false;
    private RestoreHandler mRestoreHandler;
    private MediaScanner mediaScanner;
    private G9NotificationManager mNotificationManager;
    private long mJobID = 0;
    private boolean mIsToDownloadFolder;
    /**
     * Starts at 1 and grows by one on each success, so the notification names the file now in
     * progress: after two successes out of five it reads 3 of 5.
     */
    private int mCurrentProgressCount;
    /**
     * Running total of the sizes of finished files, which onImportProgress adds to the current
     * file's size.
     */
    private long mCurrentProgressSize;
    private int totalRestoreCount;
    private ArrayList<String> mNotificationDataObject;
    /**
     * Set just before each file's download attempts, and read by onImportProgress to label the
     * notification.
     */
    private G9RestoreObject mCurrentObjectInstance;
    private int successCount = 0;
    private int failedCount = 0;
    /**
     * Counts network errors in a row. A success resets it to zero, and at 5 the loop stops for the
     * rest of the job.
     */
    private int failedNetworkCount = 0;
    /**
     * Time of the last notification update, used to space updates at least 300 ms apart.
     */
    private long lastProgressUpdateTime = 0;
    private boolean shouldUpdateNotification;
    int notificationID;


    public DownloadJob(Context context, long jobID, boolean toDownloadFolder, boolean isToUpdateNotificationBar, DownloadJobListener listener) {
        mJobID = jobID;
        mContext = context;
        mIsToDownloadFolder = toDownloadFolder;
        shouldUpdateNotification = isToUpdateNotificationBar;
        mediaScanner = new MediaScanner(context);
        mRestoreObjects = new ArrayList<G9RestoreObject>();
        mListener = listener;
        mG9Log = G9Log.getInstance(mContext, this.getClass());
        // The handler gets this object as its listener, so its progress and import callbacks
        // arrive in the methods below.
        mRestoreHandler = new RestoreHandler(mContext, this, mIsToDownloadFolder);
        mNotificationManager = new G9NotificationManager(mContext);
        mCurrentProgressCount = 1;
        mCurrentProgressSize = 0;
        totalRestoreCount = 0;
        shouldUpdateNotification = isToUpdateNotificationBar;
        mCurrentObjectInstance = null;
        // Folds the long job ID into int range for use as a notification ID: job 1700000000123
        // gives 123. The remainder stays below one billion in size, so the cast cannot overflow,
        // and a negative ID gives a negative result.
        notificationID = (int) (this.mJobID % 1000000000);

    }

    public void start() {
        jobStoppedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cancel();
            }
        };
        // Registered before the pending list loads, so a cancel sent during loading sets the flag
        // that is checked on the next line.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(jobStoppedReceiver, new IntentFilter(DownloadJob.jobCancelReceiverFilter + String.valueOf(mJobID)));

        try {
            mRestoreObjects.addAll(DataStorage.getDownloadPendingFiles(mContext, mJobID));
            totalRestoreCount = mRestoreObjects.size();
            // An empty pending list skips the download and finish notification, but the finally
            // block still reports the job as finished.
            if (totalRestoreCount > 0 && !mJobCancelled)
                startDownloading(mJobID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(jobStoppedReceiver);
            mG9Log.Log("Download job with ID + " + mJobID, "Finished");
            if (mListener != null)
                mListener.onJobFinished(mJobID);
        }
    }

    /**
     * The object is downloaded only if its restore job date equals this job's ID or the ID is
     * RESUME_WITHOUT_JOBID. Otherwise the loop ends at once and no download is attempted.
     */
    public void startForFile(G9RestoreObject restoreObject, RestoreHandlerListener progressListener) {
        mProgressListener = progressListener;
        jobStoppedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                cancel();
            }
        };
        LocalBroadcastManager.getInstance(mContext).registerReceiver(jobStoppedReceiver, new IntentFilter(DownloadJob.jobCancelReceiverFilter + String.valueOf(mJobID)));

        try {
            mRestoreObjects.add(restoreObject);
            totalRestoreCount = mRestoreObjects.size();
            if (totalRestoreCount > 0 && !mJobCancelled)
                startDownloading(mJobID);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(jobStoppedReceiver);
            mG9Log.Log("Download job with ID + " + mJobID, "Finished");
            if (mListener != null)
                mListener.onJobFinished(mJobID);
        }

    }

    /**
     * The parameter is the job ID, compared against each object's restore job date.
     */
    private void startDownloading(long restoreJobDate) {
        // Largest files first
        Collections.sort(mRestoreObjects, new Comparator<G9RestoreObject>() {
            @Override
            public int compare(G9RestoreObject o1, G9RestoreObject o2) {
                return o1.getObjectSize() > o2.getObjectSize() ? -1 : o1.getObjectSize() < o2.getObjectSize() ? 1 : 0;
            }
        });

        boolean connectionError = false;
        // Cancellation and the connection-error stop are checked at the top of each pass, so the
        // current file always finishes its attempts first.
        for (int i = 0; i < mRestoreObjects.size(); i++) {
            try {
                G9RestoreObject restoreObject = mRestoreObjects.get(i);
                if (mJobCancelled || connectionError)
                    break;
                // Because the list is sorted by size and not by date, an object from another job
                // ends the whole loop instead of being skipped.
                if (restoreObject.getRestoreJobDate() == restoreJobDate || restoreJobDate == -1) {
                    int retryCount = 0;
                    ServerResponse response;
                    mCurrentObjectInstance = restoreObject;
                    // Makes up to 10 attempts with a 3-second pause before each retry, and stops
                    // early on success or cancel.
                    do {
                        if (retryCount > 0) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        response = mRestoreHandler.manageDownloadFile(restoreObject);
                        // A cancelled download still reaches the switch below with whatever
                        // response it returned.
                        if (mJobCancelled)
                            break;
                        retryCount++;
                        // Progress is reset to zero before a retry, so the bar does not show the
                        // bytes of a failed attempt.
                        if (response.getState() != ServerResponse.ResponseState.Success) {
                            /*
                             * Reset the notification and the UI progress listener
                             * when the download fails before retrying
                             */
                            broadcastProgressUpdate(restoreObject, 0, restoreObject.getObjectSize(),
                                    restoreObject.getFileType(), 0, 0);
                            if (mProgressListener != null)
                                mProgressListener.onUpdateProgress(restoreObject, 0, restoreObject.getObjectSize(),
                                        false, restoreObject.getFileType(), 0, 0);
                        }
                    } while (response.getState() != ServerResponse.ResponseState.Success && retryCount < 10);

                    switch (response.getState()) {
                        case Success:
                            failedNetworkCount = 0;
                            mCurrentProgressCount++;
                            mCurrentProgressSize += restoreObject.getObjectSize();
                            broadcastProgressUpdate(restoreObject, 0, restoreObject.getObjectSize(),
                                    restoreObject.getFileType(), 0, 0);
                            if (mProgressListener != null)
                                onFinish(restoreObject);

                            // Removing the pending row by server path keeps the next start of this
                            // job from downloading the file again.
                            DBManager.getInstance(mContext).deleteDownloadPendingItem(restoreObject.getServerPath());
                            // Exported types are not recorded as restored files and are not
                            // media-scanned.
                            if (!restoreObject.isExportedType()) {
                                restoreObject.setRestoreResult(Enumeration.RestoreResult.RESTORE_SUCCESS);
                                DBManager.getInstance(mContext).insertRestoredFiles(restoreObject);
                                // Scanning makes the new file visible to apps that read the media
                                // store.
                                mediaScanner.scan(restoreObject.getLocalPath());
                            }
                            successCount++;
                            break;
                        case ServiceError:
                        case GeneralError:
                        case NetworkError:
                            // Only network errors count toward the stop. Service and general
                            // errors neither add to nor reset the count in a row.
                            if (response.getState() == ServerResponse.ResponseState.NetworkError) {
                                failedNetworkCount++;
                                if (failedNetworkCount >= 5) {
                                    connectionError = true;
                                }
                            }
                            failedCount++;
                            if (!restoreObject.isExportedType()) {
                                restoreObject.setRestoreResult(Enumeration.RestoreResult.RESTORE_FAILED);
                                // A failed file is stamped with this job's date, unless the job ID
                                // is RESUME_WITHOUT_JOBID.
                                if (restoreJobDate != RESUME_WITHOUT_JOBID)
                                    restoreObject.setRestoreJobDate(restoreJobDate);
                                DBManager.getInstance(mContext).insertRestoredFiles(restoreObject);
                            }
                            if (mProgressListener != null)
                                onFailed(response);
                    }
                } else {
                    break;
                }

            } catch (Exception e) {
                mG9Log.Log("Download job with ID + " + mJobID, "startDownloading :: Exception while downloading File index = " + i + ", Exception = " + AppUtil.getErrorMessage(this.getClass(), e));
            }
        }

        // A cancelled job clears its notification. Any other outcome, including a stop on network
        // errors, shows the finish notification.
        if (mJobCancelled) {
            mNotificationManager.clearNotification(notificationID);
        } else {
            showFinishNotification();
        }
    }

    public void cancel() {
        // Sets the flag before stopping the transfer in progress, so the loop sees it when the
        // blocked download call returns.
        mJobCancelled = true;
        mRestoreHandler.stopRestore();
        // The notification is cleared at once, before the loop sees the flag. The loop also clears
        // it when it exits.
        mNotificationManager.clearNotification(notificationID);
    }

    private void broadcastProgressUpdate(G9RestoreObject currentRestoreObject, long progress, long total, Enumeration.FileType fileType, int absoluteIndex, int size) {
        // Skipped after cancel, so a late progress callback cannot bring back a cleared
        // notification.
        if (!mJobCancelled)
            updateNotification((int) progress, (int) total, currentRestoreObject.getDisplayName(), mCurrentProgressCount, totalRestoreCount);
    }

    private void updateNotification(int currentSizeDownloaded, int totalSize, String currentFileName, int progressCount, int totalFilesCount) {
        // Updates closer than 300 ms to the last one are dropped, not queued. The timestamp
        // advances even when notifications are turned off.
        if (System.currentTimeMillis() - lastProgressUpdateTime > 300) {
            lastProgressUpdateTime = System.currentTimeMillis();
            if (shouldUpdateNotification) {
                String title = mContext.getString(R.string.general_downloading);
                // The notification fields are placed by position: a tag, the icon resource ID, the
                // title, the count text, the total size, the downloaded size and the job ID.
                mNotificationDataObject = new ArrayList<>();
                mNotificationDataObject.add(0, "Progress");
                mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
                mNotificationDataObject.add(2, title);
                mNotificationDataObject.add(3, mCurrentProgressCount + " " + mContext.getString(R.string.outOF) + " " + totalFilesCount);
                mNotificationDataObject.add(4, String.valueOf(totalSize));
                mNotificationDataObject.add(5, String.valueOf(currentSizeDownloaded));
                mNotificationDataObject.add(6, String.valueOf(mJobID));
                mNotificationManager.vShowNotification(Enumeration.NotificationType.Download, mNotificationDataObject);
            }
        }
    }

    private void showFinishNotification() {
        if (shouldUpdateNotification && !mJobCancelled) {
            String textTitle = mContext.getString(R.string.notification_download_completed);
            String textMsg;
            // Any failure switches the notification to failure text. Otherwise a single file is
            // shown by name, or the loaded object count is used.
            if (failedCount > 0) {
                textTitle = mContext.getString(R.string.download_finished_failed_title);
                textMsg = mContext.getString(R.string.download_finished_failed_msg);
            } else {
                textMsg = mRestoreObjects.size() == 1 ?
                        mRestoreObjects.get(0).getDisplayName()
                        : mContext.getString(R.string.notification_message_downloaded_files_count
                        , String.valueOf(mRestoreObjects.size()));
            }
            mNotificationDataObject = new ArrayList<>();
            mNotificationDataObject.add(0, "Finished");
            mNotificationDataObject.add(1, String.valueOf(R.drawable.ic_cloud_download_white_24dp));
            mNotificationDataObject.add(2, textTitle);
            mNotificationDataObject.add(3, textMsg);
            mNotificationDataObject.add(4, String.valueOf(mJobID));
            // A local path is added only when exactly one file was downloaded to the download
            // folder with no failures.
            if (mIsToDownloadFolder && failedCount == 0 && mRestoreObjects.size() == 1) {
                mNotificationDataObject.add(5, mRestoreObjects.get(0).getLocalPath());
            }
            mNotificationManager.vShowNotification(Enumeration.NotificationType.Download, mNotificationDataObject);
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(jobStoppedReceiver);
        }
    }

    @Override
    public void onImportStarted(Enumeration.FileType fileType) {

    }

    @Override
    public void onImportProgress(Enumeration.FileType fileType, int percentImport, int totalObjectsToImport) {
        // Import reports no byte progress, so the bar shows 0 against finished sizes plus the
        // current file. With 3000 bytes done and a 500-byte file, the total is 3500.
        updateNotification(0, (int) (mCurrentProgressSize + mCurrentObjectInstance.getObjectSize()), mCurrentObjectInstance.getDisplayName(), mCurrentProgressCount, totalRestoreCount);
    }

    @Override
    public void onImportFinished(Enumeration.FileType fileType) {

    }

    @Override
    public void onUpdateProgress(G9RestoreObject currentRestoreObject, long currentSizeDownloaded, long totalSize, boolean isResuming, Enumeration.FileType fileType, int absoluteIndex, int size) {
        broadcastProgressUpdate(currentRestoreObject, currentSizeDownloaded, totalSize, fileType, absoluteIndex, size);
        // Always passes isResuming as false to the per-file listener.
        if (mProgressListener != null)
            mProgressListener.onUpdateProgress(currentRestoreObject, currentSizeDownloaded, totalSize, false, fileType, absoluteIndex, size);
    }

    @Override
    public void onFinish(G9RestoreObject currentRestoreObject) {
        if (mProgressListener != null)
            mProgressListener.onFinish(currentRestoreObject);
    }

    @Override
    public void onFailed(ServerResponse response) {
        if (mProgressListener != null)
            mProgressListener.onFailed(response);
    }


}
