/*
 * Reminder dialog that offers to start a backup, using a custom layout that an outside touch
 * cannot dismiss. After the base build, it removes the content margin, adds a Cancel action that
 * records a button-press event and dismisses, and labels the positive action Start backup. A
 * positive click runs the base handling and then the backup callback passed in at construction.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.obrono.Managers.BackUpManager;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.LayoutHomeDashboardFooter;
import com.obrono.gcloudbackup.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

public class UploadReminderDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone{

    BackUpManager mBackUpManager;
    LayoutHomeDashboardFooter.OnBackupButtonClicked mOnBackupButtonClicked;
    private final gaTracker mTracker = new gaTracker(mContext);
    private G9Utility mUtility =new G9Utility(mContext);


    public static UploadReminderDialog newInstance(FragmentActivity activity,LayoutHomeDashboardFooter.OnBackupButtonClicked
                                                           onBackupButtonClicked){
        return new UploadReminderDialog(activity,onBackupButtonClicked);
    }

    public UploadReminderDialog(FragmentActivity activity,LayoutHomeDashboardFooter.OnBackupButtonClicked
            mOnBackupButtonClicked) {
        super(activity);
        // The activity must be a BaseActivity, or this cast throws ClassCastException.
        mBackUpManager = new BackUpManager((BaseActivity) activity);
        this.mOnBackupButtonClicked=mOnBackupButtonClicked;
    }

    @Override
    public MaterialDialog build() {
        setCustomView(R.layout.dialog_upload_reminder,this);
        // Set before super.build so it is part of the configuration that build applies.
        setCanceledOnTouchOutside(false);
        return super.build();
    }

    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        // The base handling runs first, then the caller's backup callback, which must be non-null.
        super.onPositiveActionClicked(fragment);
        this.mOnBackupButtonClicked.onBackupButtonClicked();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);
        dialog.negativeAction(R.string.general_Cancel);

        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The event is recorded under the first-time notification title and the OK label,
                // not under the Cancel text shown on the button.
                UploadReminderDialog.this.mTracker.ButtonPressed(getString(R.string.cmaFirstTimeNotificationTitle),
                        getString(R.string.general_OK));
                UploadReminderDialog.this.dismiss();
            }
        });
        dialog.positiveAction(R.string.status_StartBackup);
    }

    /**
     * Prints a marker to standard output, then throws a RuntimeException on every call.
     */
    public static void throwit() {
        System.out.print("throwit ");
        throw new RuntimeException();
    }
}
