/*
 * Shows an informational dialog for a file-deletion error, taking its title and message from the
 * error's enum constant. For an expired account, pressing OK also passes the ACCOUNT_EXPIRED
 * status to UiBroadcastReceiver.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Utility.Enumeration;
import com.obrono.gcloudbackup.R;

public class DeleteInfoDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    private Enumeration.DeleteFilesError mDeleteFilesError;

    public static DeleteInfoDialog newInstance(FragmentActivity mActivity) {
        return new DeleteInfoDialog(mActivity);
    }

    public DeleteInfoDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    /**
     * Maps an ordinal to its constant; for example 0 selects the first declared DeleteFilesError.
     * A negative or too-large value throws ArrayIndexOutOfBoundsException.
     */
    public DeleteInfoDialog setDeleteFilesError(int deleteFilesError) {
        return setDeleteFilesError(Enumeration.DeleteFilesError.values()[deleteFilesError]);
    }

    public DeleteInfoDialog setDeleteFilesError(Enumeration.DeleteFilesError deleteFilesError) {
        this.mDeleteFilesError = deleteFilesError;
        return this;
    }

    @Override
    public DeleteInfoDialog build() {
        // Reads mDeleteFilesError with no null check, so a setter must run before build().
        setTitle(mDeleteFilesError.getResTitle());
        setMessage(mDeleteFilesError.getResMessage());
        setPositiveAction(R.string.general_OK);
        setCallBack(this);

        super.build();

        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // Other error kinds close with no further action.
        if (mDeleteFilesError == Enumeration.DeleteFilesError.Expired) {
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.ACCOUNT_EXPIRED);
        }
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
