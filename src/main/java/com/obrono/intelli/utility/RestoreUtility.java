/*
 * Starts, resumes and clears restore runs by writing the file list to the database queue and the
 * run's flags to shared preferences, then starting the restore service and, if asked, a progress
 * screen. Every restore goes through startRestore: prepareForShare calls it directly, and
 * resumeIfNeeded calls it with a null list so the queue already in the database stays as it is.
 * handleRestoreFinishedCleanup resets the preference values that resumeIfNeeded reads.
 * startDownload is separate and queues files for a download job instead.
 */
package com.obrono.intelli.utility;

import android.content.Context;
import android.content.Intent;

import com.obrono.intelli.activities.RestoreProgressActivity;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.database.DBManager;
import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.DownloadService;
import com.obrono.intelli.services.RestoreService;

import java.util.ArrayList;

public class RestoreUtility {
    /**
     * Intent extra key that tells the progress screen whether any selected item is a folder.
     */
    public final static String HAS_FOLDER = "has_folder";

    /**
     * The progress flag is saved before anything else, so a later resume can read it. A non-null
     * list replaces the pending queue. The stored final status is reset, and then the service
     * starts.
     */
    public static void startRestore(Context context, ArrayList<G9RestoreObject> filesList,
                                    boolean shouldOverwrite,
                                    String machineGUID,
                                    boolean shouldDownloadFiles,
                                    boolean showProgressActivity) {
        boolean hasFolder = hasFolderFromList(filesList);
        SharedPrefUtil.setShouldResumeRestoreWithProgressActivity(context, showProgressActivity);
        if (filesList != null) {
            DBManager dbManager = DBManager.getInstance(context);
            // Clearing before inserting makes a new list replace any queue left by an earlier run
            // instead of adding to it.
            dbManager.clearRestorePendingFiles();
            dbManager.insertPendingRestoreFiles(filesList, shouldOverwrite);
        }
        // Resets the stored outcome before the service starts, so a value left by an earlier run
        // does not remain.
        SharedPrefUtil.setFinalRestoreStatus(context, Enumeration.RestoreResult.NOT_SET);
        RestoreService.startService(context, machineGUID, shouldDownloadFiles, showProgressActivity);
        // The screen opens only when requested and not already showing, so repeated starts do not
        // open a second copy.
        if (showProgressActivity && !RestoreProgressActivity.isShowing) {
            // Only an activity can start the screen for a result. Other contexts start it plainly,
            // without the HAS_FOLDER extra.
            if (context instanceof BaseFragmentActivity) {
                Intent intent = new Intent(context, RestoreProgressActivity.class);
                intent.putExtra(HAS_FOLDER, hasFolder);
                ((BaseFragmentActivity) context).startActivityForResult(intent, RestoreProgressActivity.RequestCode);
            } else {
                Intent intent = new Intent(context, RestoreProgressActivity.class);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Returns true at the first entry whose type is FOLDER. Returns false for a null list, an
     * empty list, or a list with no folders.
     */
    private static boolean hasFolderFromList(ArrayList<G9RestoreObject> filesList) {
        Boolean hasFolder = false;
        // A resumed restore passes no list
        if (filesList == null) {
            return hasFolder;
        }
        for (G9RestoreObject restoreObject : filesList) {
            if (restoreObject.getFileType() == Enumeration.FileType.FOLDER) {
                hasFolder = true;
                break;
            }
        }
        return hasFolder;
    }

    /**
     * Sets the service's share flag, then runs a restore with no overwrite, no download, no
     * progress screen and an empty machine id.
     */
    public static void prepareForShare(Context context, ArrayList<G9RestoreObject> selectedFiles) {
        boolean showProgressActivity = false;
        boolean shouldDownloadFile = false;
        String machineGUID = "";
        RestoreService.setPreparigForShare(true);
        RestoreUtility.startRestore(context, selectedFiles, false, machineGUID,
                shouldDownloadFile, showProgressActivity);
    }

    /**
     * Restarts only when the resume flag is set. It reuses the saved machine id and
     * download-folder choice and passes a null list, so the queued files in the database are kept.
     */
    public static void resumeIfNeeded(Context context) {
        boolean showProgressActivity = SharedPrefUtil.shouldResumeRestoreWithProgressActivity(context);
        if (SharedPrefUtil.shouldResumeRestoreService(context)) {
            startRestore(context,
                    null,
                    false,
                    SharedPrefUtil.getLastRestoreMachineGUID(context),
                    SharedPrefUtil.wasLastRestoreTargetDownloadFolder(context),
                    showProgressActivity);
        }
    }

    /**
     * Clears the values that resumeIfNeeded reads, so no resume happens until a new restore sets
     * them again.
     */
    public static void handleRestoreFinishedCleanup(Context context) {
        SharedPrefUtil.setRestoreGUID(context, "");
        SharedPrefUtil.setShouldResumeRestoreService(context, false);
        SharedPrefUtil.setRestoreTargetIsDownloadFolder(context, false);
        SharedPrefUtil.setShouldResumeRestoreWithProgressActivity(context, false);
    }

    /**
     * The objects are inserted into the download queue first, and the job receives the value that
     * insert returns as its last argument.
     */
    public static void startDownload(Context context, ArrayList<G9RestoreObject> downloadObjects, boolean overwrite, boolean showDownloadNotification) {
        DBManager dbManager = DBManager.getInstance(context);

        DownloadService.startJob(context, showDownloadNotification, true,
                dbManager.insertPendingDownloadeFiles(downloadObjects, overwrite));
    }
}
