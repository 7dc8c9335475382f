/*
 * Asks the user to confirm deleting selected cloud files and, on OK, starts the asynchronous task
 * that prepares the deletion. Callers go through showInstance, which sets the device ID, the file
 * list and the completion listener, then builds and shows the dialog in one chain. The constructor
 * and the listener setter are private, so showInstance is the only path from outside that can
 * attach a listener. Cancel only closes the dialog. The task receives the stored values only when
 * OK is pressed.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.AsyncTasks.OnDeleteCompletedListener;
import com.obrono.AsyncTasks.PreparingDeleteFilesAsyncTask;
import com.obrono.Entity.FileInfo;
import com.obrono.gcloudbackup.R;

import java.util.ArrayList;

public class ConfirmDeleteMyCloudDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private String mDeviceID;
    /**
     * Keeps the caller's list reference, so changes the caller makes before OK is pressed reach
     * the delete task.
     */
    private ArrayList<FileInfo> mFilesSelected;
    private OnDeleteCompletedListener onDeleteCompletedListener;

    /**
     * Returns a dialog that is already built and shown, so callers must not call build() or show()
     * again.
     */
    public static ConfirmDeleteMyCloudDialog showInstance(FragmentActivity mActivity, String mDeviceID, ArrayList<FileInfo> mFilesSelected, OnDeleteCompletedListener onDeleteCompletedListener){
        ConfirmDeleteMyCloudDialog confirmDeleteMyCloudDialog = new ConfirmDeleteMyCloudDialog(mActivity)
                .setDeviceID(mDeviceID)
                .setFilesSelected(mFilesSelected)
                .setOnCompleteListener(onDeleteCompletedListener)
                .build();
        confirmDeleteMyCloudDialog.show();
        return confirmDeleteMyCloudDialog;
    }

    private ConfirmDeleteMyCloudDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    public ConfirmDeleteMyCloudDialog setDeviceID(String mDeviceID) {
        this.mDeviceID = mDeviceID;
        return this;
    }

    public ConfirmDeleteMyCloudDialog setFilesSelected(ArrayList<FileInfo> mFilesSelected) {
        this.mFilesSelected = mFilesSelected;
        return this;
    }

    private ConfirmDeleteMyCloudDialog setOnCompleteListener(OnDeleteCompletedListener onDeleteCompletedListener) {
        this.onDeleteCompletedListener = onDeleteCompletedListener;
        return this;
    }

    @Override
    public ConfirmDeleteMyCloudDialog build() {
        setTitle(android.R.string.dialog_alert_title);
        setMessage(R.string.restore_ConfirmDeleteMessage);
        setPositiveAction(R.string.general_OK);
        setNegativeAction(R.string.general_Cancel);

        setCallBack(this);

        super.build();

        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // The listener is handed on to the task, which reports completion; this dialog does
        // nothing after starting it.
        PreparingDeleteFilesAsyncTask.newInstance(mActivity, mDeviceID, mFilesSelected, onDeleteCompletedListener).start();
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
