/*
 * Deletes the selected backup entries through DeleteFilesManager while a progress dialog is shown,
 * then reports the outcome. doInBackground gives the manager the device ID, the whole selection
 * and the package names of app entries, runs the deletion and leaves its result in
 * enumDeleteFiles. onPostExecute reads that result to show DeleteInfoDialog and notify the
 * optional listener, resumes the timeline backup service and re-authenticates the user on a
 * separate thread. Instances are built through newInstance and started by the caller.
 */
package com.obrono.AsyncTasks;

import androidx.fragment.app.FragmentActivity;

import com.gallavio.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.DeleteFilesManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.DeleteInfoDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Log;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class PreparingDeleteFilesAsyncTask extends CustomAsyncTask {
    private final String TAG = "PreparingDeleteFilesAsyncTask";
    private FragmentActivity mActivity;
    private MaterialDialog mProgressDialog;
    private DataStorage mDataStorage;
    private String mDeviceID;
    private ArrayList<FileInfo> mFilesSelected;
    private OnDeleteCompletedListener onDeleteCompletedListener;
    private G9Log mG9Log;
    private DeleteFilesManager oDeleteFilesManager;
    private FileCacheUtility mFileCacheUtility;
    private UserManager oUserManager;

    /**
     * The setters are private, so this factory is the only way in this class to supply device ID,
     * selection and listener; it does not start the task, so the caller still has to call start.
     */
    public static PreparingDeleteFilesAsyncTask newInstance(FragmentActivity activity, String deviceID,
                                                            ArrayList<FileInfo> filesSelected, OnDeleteCompletedListener onDeleteCompletedListener) {

        return new PreparingDeleteFilesAsyncTask(activity)
                .setDeviceID(deviceID)
                .setFilesSelected(filesSelected)
                .setOnCompleteListener(onDeleteCompletedListener);
    }

    public PreparingDeleteFilesAsyncTask(FragmentActivity activity) {
        this.mActivity = activity;
        mDataStorage = new DataStorage(mActivity);

        mG9Log = new G9Log();
        mG9Log.prepareLogSession(this.getClass());

        mFileCacheUtility = FileCacheUtility.getInstance(mActivity);

        oUserManager = new UserManager(mActivity);
    }

    private PreparingDeleteFilesAsyncTask setDeviceID(String deviceID) {
        mDeviceID = deviceID;
        return this;
    }

    private PreparingDeleteFilesAsyncTask setFilesSelected(ArrayList<FileInfo> filesSelected) {
        mFilesSelected = filesSelected;
        return this;
    }

    private PreparingDeleteFilesAsyncTask setOnCompleteListener(OnDeleteCompletedListener onDeleteCompletedListener) {
        this.onDeleteCompletedListener = onDeleteCompletedListener;
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = MaterialDialog.getProgressDialog(mActivity, R.string.restore_DeletingFileMessage);
        mProgressDialog.show();
    }

    @Override
    protected void doInBackground() {
        try {

            // Delete Files
            if (!isCanceled()) {
                mG9Log.Log(TAG + " : " + "DeleteThread : doInBackground : "
                        + "DeleteListCount" + " = " + mFilesSelected.size());
                oDeleteFilesManager = new DeleteFilesManager(mActivity);
                oDeleteFilesManager.sDeviceID = mDeviceID;
                oDeleteFilesManager.alFileInfo.addAll(mFilesSelected);

                //Add Package to a list
                String PN;

                for (FileInfo oFileInfo : mFilesSelected) {

                    PN = oFileInfo.getPackageName();

                    // Entries whose package name is null or the string "-1" are not queued; a
                    // failure adding one is printed and the loop goes on with the next entry.
                    if ((PN != null) && (!PN.equals("-1"))) {
                        try {
                            oDeleteFilesManager.pendingAppsforDelete.add(PN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

                // vDeleteFiles records its outcome in enumDeleteFiles, which is logged next and
                // later read by onPostExecute.
                oDeleteFilesManager.vDeleteFiles();
                mG9Log.Log(TAG + " : " + "DeleteThread : doInBackground : "
                        + "DeleteListResult" + " = " + oDeleteFilesManager.enumDeleteFiles.name());
            }
        } catch (CustomExceptions e) {
            // A CustomExceptions keeps a NotConnected result as it is and turns any other result
            // into Failed, so the dialog can tell a lost connection apart from other errors.
            if (oDeleteFilesManager.enumDeleteFiles != Enumeration.DeleteFilesError.NotConnected)
                oDeleteFilesManager.enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
        }
    }

    @Override
    protected void onPostExecute() {
        super.onPostExecute();
        // The dialog is dismissed even for a canceled task, since onPreExecute always shows it.
        mProgressDialog.dismiss();
        if (!isCanceled()) {
            BackupServiceUtil.resumeTimelineServiceIfPaused(mActivity);

            // Show delete completed / failed dialog
            DeleteInfoDialog.newInstance(mActivity)
                    .setDeleteFilesError(oDeleteFilesManager.enumDeleteFiles.ordinal())
                    .build()
                    .show();

            if (onDeleteCompletedListener != null)
                onDeleteCompletedListener.OnDeleteComplete(oDeleteFilesManager.enumDeleteFiles);

            // Re-authentication with true runs on its own thread after the dialog and listener; a
            // CustomExceptions from it is only printed.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        oUserManager.authenticateUser(true);
                    } catch (CustomExceptions e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

}
