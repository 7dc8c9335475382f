/*
 * Shows a titled message dialog whose positive-action callback opens ReferralsActivity and
 * finishes the current activity, while cancelling the dialog only finishes the activity. build()
 * sets the texts and registers this object as the callback before the base build, and onBuildDone
 * then attaches the cancel listener to the dialog that build produced.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.ReferralsActivity;
import com.rey.material.app.Dialog;

public class InvitationStatusDialog extends MaterialDialog implements
        MaterialDialog.MaterialDialogCallBack, DialogInterface.OnCancelListener {
    public static InvitationStatusDialog newInstance(FragmentActivity activity) {
        return new InvitationStatusDialog(activity);
    }

    public InvitationStatusDialog(FragmentActivity activity) {
        super(activity);
    }

    public InvitationStatusDialog build() {
        setTitle(R.string.setting_InvitationStatusTitle);
        setMessage(R.string.InvitationDialogNoInvitatiosMsg);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    protected void onBuildDone(Dialog dialog) {
        super.onBuildDone(dialog);
        // Attached once the dialog exists, so cancelling it by back press or, by default, by
        // touching outside finishes the host activity.
        mDialog.setOnCancelListener(this);
    }

    @Override
    public void onPositiveActionClicked() {
        Intent intent = new Intent(mContext, ReferralsActivity.class);
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onNegativeActionClicked() {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mActivity.finish();
    }
}
