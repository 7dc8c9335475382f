/*
 * Asks the user to agree before a restore, with Agree and Cancel actions. Agree calls the
 * registered callback; Cancel only closes the dialog. Its nested callback interface has the same
 * name as the one in RestoreConfirmationDialog but is a separate type, so callers implement this
 * class's version.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;

public class RestoreOn3GConfirmationDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private RestoreConfirmationDialogCallback mRestoreConfirmationDialogCallback;

    public static RestoreOn3GConfirmationDialog newInstance(FragmentActivity context) {

        return new RestoreOn3GConfirmationDialog(context);
    }

    public RestoreOn3GConfirmationDialog(FragmentActivity context) {
        super(context);
    }

    public RestoreOn3GConfirmationDialog setRestoreConfirmationCallback(RestoreConfirmationDialogCallback callback){
        mRestoreConfirmationDialogCallback = callback;
        return this;
    }

    @Override
    public MaterialDialog build() {

        setTitle(R.string.restore_RestoreDataConfirmationTitle);
        setMessage(R.string.restore_RestoreDataConfirmationMessage);
        setCallBack(this);
        setPositiveAction(R.string.general_Agree);
        setNegativeAction(R.string.general_Cancel);
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // setRestoreConfirmationCallback must have been called before the user taps Agree.
        mRestoreConfirmationDialogCallback.onRestoreConfirmation();
    }

    /**
     * Cancel takes no further step, so the restore simply does not start.
     */
    @Override
    public void onNegativeActionClicked() {

    }

    public interface RestoreConfirmationDialogCallback {
        void onRestoreConfirmation();
    }
}
