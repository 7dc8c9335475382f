/*
 * Asks the user to confirm a restore in an OK/Cancel dialog that can't be cancelled otherwise. OK
 * notifies the registered callback, and Cancel re-enables the restore button on the host
 * MyCloudActivity.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.gcloudbackup.R;

public class RestoreConfirmationDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private RestoreConfirmationDialogCallback mRestoreConfirmationDialogCallback;

    public static RestoreConfirmationDialog newInstance(FragmentActivity context) {

        return new RestoreConfirmationDialog(context);
    }

    public RestoreConfirmationDialog(FragmentActivity context) {
        super(context);
    }

    public RestoreConfirmationDialog setRestoreConfirmationCallback(RestoreConfirmationDialogCallback callback){
        mRestoreConfirmationDialogCallback = callback;
        return this;
    }

    @Override
    public MaterialDialog build() {
        setTitle(R.string.restore_RestoreDataConfirmationTitle);
        setMessage(R.string.restore_files_confirmatio);
        setPositiveAction(R.string.general_OK);
        setNegativeAction(R.string.general_Cancel);
        // Not cancelable, so the user leaves only through OK or Cancel, and the Cancel path
        // re-enables the button.
        setCancelable(false);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // The callback must be set with setRestoreConfirmationCallback before the user taps OK.
        mRestoreConfirmationDialogCallback.onRestoreConfirmation();
    }

    /**
     * Casts the context, so this dialog must be created from MyCloudActivity, or a
     * ClassCastException is thrown.
     */
    @Override
    public void onNegativeActionClicked() {
        ((MyCloudActivity) mContext).enableRestoreBtn();
    }

    public interface RestoreConfirmationDialogCallback {
        void onRestoreConfirmation();
    }
}
