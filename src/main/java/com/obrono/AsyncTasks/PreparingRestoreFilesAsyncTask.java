/*
 * Prepares a restore of the selected backup entries and hands it to a download screen or service.
 * Without prior confirmation, doInBackground first checks whether the selection holds a folder or
 * reaches MINIMUM_RESTORE_SIZE; if so it stops, and onPostExecute shows
 * RestoreOn3GConfirmationDialog, whose confirmation callback starts a new instance with
 * mIsConfirmed set. Otherwise downloadSelectedItem pauses the timeline service, adjusts each
 * entry's folder and latest-version flags into mFilesList and writes that list through
 * DataStorage. onPostExecute then opens DownloadActivity when isThereAnyFolder is set, or asks
 * where to place downloads and starts DownloadService.
 */
package com.obrono.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.DownloadService;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RestoreOn3GConfirmationDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.DownloadActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.RestorePreparingFinishedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreparingRestoreFilesAsyncTask extends CustomAsyncTask implements RestoreOn3GConfirmationDialog.RestoreConfirmationDialogCallback {
    /**
     * Threshold for the running total of selected file sizes; reaching it, compared with >=, makes
     * the user confirm before the restore goes ahead.
     */
    private static final long MINIMUM_RESTORE_SIZE = 20971520L;
    private Context mContext;
    private FragmentActivity mActivity;
    private DataStorage mDataStorage;
    /**
     * Set when an entry is treated as a folder or the first file's extension matches a
     * RestoreFileType value; onPostExecute then opens DownloadActivity instead of the
     * where-to-download dialog. It is also carried into a new instance through
     * setIsFolderToStartActivity.
     */
    private boolean isThereAnyFolder;
    private String mCurrentLevelId;
    private String mDeviceID;
    private List<FileInfo> mFilesSelected;
    /**
     * Rebuilt on each downloadSelectedItem call from the selected entries after their flags are
     * adjusted, and written to DataStorage only when it is not empty.
     */
    private ArrayList<FileInfo> mFilesList;
    private RestorePreparingFinishedListener mListener;
    private MaterialDialog mProgressDialog;

    /**
     * If we get confirmation from the user to download 3G files, we will raise this flag
     */
    private boolean mIsConfirmed;

    /**
     * Set when the selection contains a folder or is large enough to need user confirmation
     */
    private boolean mIsNeedConfirm;

    /**
     * Set when preparing or writing the restore list failed, so nothing is started afterwards
     */
    private boolean mIsFailed;
    /**
     * Supplied only through setPermissionsMap and passed on to DownloadActivity and to the
     * instance started after confirmation.
     */
    private HashMap<PermissionsUtil.GPermissions, Boolean> mPermissionsMap;

    /**
     * Does not start the task; isWantToContinueWith3G becomes mIsConfirmed, which makes
     * doInBackground skip the size and folder check.
     */
    public static PreparingRestoreFilesAsyncTask newInstance(Context context, String currentLevelId, String deviceID,
                                                             List<FileInfo> filesSelected, boolean isWantToContinueWith3G,
                                                             RestorePreparingFinishedListener listener) {

        return new PreparingRestoreFilesAsyncTask(context)
                .setCurrentLevelId(currentLevelId)
                .setDeviceID(deviceID)
                .setFilesSelected(filesSelected)
                .setIsConfirmed(isWantToContinueWith3G)
                .setListener(listener);
    }

    /**
     * The context is cast to FragmentActivity, so a plain Context fails here with
     * ClassCastException; the database connection is opened while the task is built.
     */
    public PreparingRestoreFilesAsyncTask(Context activity) {
        this.mContext = activity;
        mActivity = (FragmentActivity) activity;
        mDataStorage = new DataStorage(mContext).openDBConnection();
    }

    public PreparingRestoreFilesAsyncTask setCurrentLevelId(String currentLevelId) {
        mCurrentLevelId = currentLevelId;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setDeviceID(String deviceID) {
        mDeviceID = deviceID;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setFilesSelected(List<FileInfo> filesSelected) {
        mFilesSelected = filesSelected;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setIsConfirmed(boolean isConfirmed) {
        mIsConfirmed = isConfirmed;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setListener(RestorePreparingFinishedListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = MaterialDialog.getProgressDialog(mActivity);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        try {
            Thread.sleep(300);

            if (mIsConfirmed) {
                downloadSelectedItem();
            } else {
                prepare();
            }
        } catch (Exception e) {
            // Any exception, including an interrupted sleep, is printed and doInBackground
            // returns normally. The failure is recorded and onPostExecute then starts nothing.
            mIsFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * Runs the download preparation only when no confirmation is needed; otherwise mIsNeedConfirm
     * stays set for onPostExecute to show the dialog.
     */
    public void prepare() {
        checkIfNeedConfirmFromUser();
        if (!mIsNeedConfirm)
            downloadSelectedItem();
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        mProgressDialog.dismiss();
        if (mIsFailed)
            return;
        if (mIsNeedConfirm) {
            RestoreOn3GConfirmationDialog.newInstance(mActivity)
                    .setRestoreConfirmationCallback(this).build().show();
        } else if (isThereAnyFolder) {
            sendCompeleteListener();
            DownloadActivity.start(mContext, mDeviceID, mPermissionsMap);
        } else {
            ShowDialogWhereDownload();
        }
    }

    private void ShowDialogWhereDownload() {
        // Both buttons share this intent; only the WHERE extra differs, DOWNLOADS for the positive
        // action and ORIGINAL for the negative one.
        final Intent intent = new Intent(mContext, DownloadService.class);
        intent.putExtra("DEVICE_ID", mDeviceID);
        MaterialDialog dialogWhereDownload = MaterialDialog.newInstance(mActivity)
                .setTitle(R.string.where_download_title)
                .setMessage(R.string.where_download_msg)
                .setPositiveAction(R.string.where_download_positive)
                .setNegativeAction(R.string.where_download_negative)
                .setCancelable(true)
                .build()
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        intent.putExtra("WHERE", "DOWNLOADS");

                        // Android O and later restrict starting ordinary services from the
                        // background, so startForegroundService is used there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }

                        // The listener fires only after a button is chosen, not when the dialog
                        // opens.
                        sendCompeleteListener();

                    }

                    @Override
                    public void onNegativeActionClicked() {
                        intent.putExtra("WHERE", "ORIGINAL");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            mContext.startForegroundService(intent);
                        } else {
                            mContext.startService(intent);
                        }

                        sendCompeleteListener();
                    }
                });
        dialogWhereDownload.show();

    }

    @Override
    public void onRestoreConfirmation() {
        // Starts a fresh task with confirmation set, carrying the folder flag and permissions map,
        // so the new run goes straight to downloadSelectedItem; this instance does nothing
        // further.
        PreparingRestoreFilesAsyncTask.newInstance(
                mContext, mCurrentLevelId, mDeviceID, mFilesSelected, true, mListener)
                .setIsFolderToStartActivity(isThereAnyFolder)
                .setPermissionsMap(mPermissionsMap)
                .start();
    }

    private void sendCompeleteListener() {
        if (mListener != null)
            mListener.OnRestorePreparationFinished();
    }

    /**
     * Walks the selection in order and stops at the first folder or once the running size total
     * reaches MINIMUM_RESTORE_SIZE. For example, two files each a little over half the threshold
     * trigger confirmation at the second file; an empty selection needs none.
     */
    private void checkIfNeedConfirmFromUser() {
        long totalRestoreFilesSize = 0;
        mIsNeedConfirm = false;
        for (FileInfo fileToRestore : mFilesSelected) {
            if (fileToRestore.isFolder()) {
                mIsNeedConfirm = true;
                break;
            } else {
                totalRestoreFilesSize += fileToRestore.getFileSize();
                if (totalRestoreFilesSize >= MINIMUM_RESTORE_SIZE) {
                    mIsNeedConfirm = true;
                    break;
                }
            }
        }
    }

    private void downloadSelectedItem() {
        // Timeline backup is paused first; the catch below resumes it if preparation throws, while
        // on success it stays paused here.
        BackupServiceUtil.pauseTimeLineServiceIfRunning(mActivity);

        try {
            // Only the three level IDs listed select root handling, and any other ID uses
            // manageSelectedItems; a null mCurrentLevelId throws and is caught below as a failure.
            boolean isRootPath = mCurrentLevelId.equals("*") ||
                    mCurrentLevelId.equals("1") ||
                    mCurrentLevelId.equals("2");

            mFilesList = new ArrayList<FileInfo>();
            if (isRootPath)
                manageSelectedItemsOnRoot();
            else
                manageSelectedItems();

            if (!mFilesList.isEmpty())
                mDataStorage.vWriteRestoreList(mFilesList);
        } catch (Exception e) {
            BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
            mIsFailed = true;
            e.printStackTrace();
        }
    }

    /**
     * On the root level each entry that is a file is turned into a folder, gets its latest-version
     * flag from GSUtilities for its path and sets isThereAnyFolder; other entries are added
     * unchanged.
     */
    private void manageSelectedItemsOnRoot() throws Exception {

        for (FileInfo fileInfo : mFilesSelected) {

            if (fileInfo.isFile()) {
                fileInfo.setIsLatestVersion(GSUtilities.bSetGetLatestVersionForPath(fileInfo.getFilePath()));
                fileInfo.setIsFolder(true);
                isThereAnyFolder = true;
            }
            mFilesList.add(fileInfo);
        }
    }

    public PreparingRestoreFilesAsyncTask setIsFolderToStartActivity(boolean isThereAnyFolder) {
        this.isThereAnyFolder = isThereAnyFolder;
        return this;
    }

    public PreparingRestoreFilesAsyncTask setPermissionsMap(HashMap<PermissionsUtil.GPermissions, Boolean> permissionsMap) {
        this.mPermissionsMap = permissionsMap;
        return this;
    }

    private void manageSelectedItems() throws Exception {
        // Only the first selected entry's name is examined, taken from the last dot onward, so
        // "data.contacts" becomes ".contacts" and matches Contacts. A name with no dot is compared
        // whole, and an empty selection leaves fileName null so no match is tried.
        String fileName = mFilesSelected.isEmpty() ? null : mFilesSelected.get(0).getFileName();

        if (fileName != null && fileName.contains(".")) {
            fileName = fileName.substring(fileName.lastIndexOf("."), fileName.length());
        }
        if (fileName != null && (fileName.contains(RestoreFileType.Messages) ||
                fileName.contains(RestoreFileType.Contacts) ||
                fileName.contains(RestoreFileType.CallLog) ||
                fileName.contains(RestoreFileType.Calendar) ||
                fileName.contains(RestoreFileType.SysSettings) ||
                fileName.contains(RestoreFileType.Browser))) {
            isThereAnyFolder = true;
        }

        for (FileInfo fileInfo : mFilesSelected) {

            // Entries flagged both folder and file stay folders and set isThereAnyFolder, while
            // plain files are forced to non-folders; both lose the latest-version flag, and any
            // other entry is added unchanged.
            if (fileInfo.isFolder() && fileInfo.isFile()) {
                fileInfo.setIsFolder(true);
                fileInfo.setIsLatestVersion(false);
                isThereAnyFolder = true;
            } else if (fileInfo.isFile()) {
                fileInfo.setIsFolder(false);
                fileInfo.setIsLatestVersion(false);
            }
            mFilesList.add(fileInfo);
        }
    }

    /**
     * Substrings looked for in the first selected file's extension to send the restore to
     * DownloadActivity.
     */
    interface RestoreFileType {
        String Messages = "jsonmessages";
        String Contacts = "contacts";
        String CallLog = "calllog";
        String Calendar = "calendar";
        String SysSettings = "settings";
        String Browser = "bookmarks";
    }
}
