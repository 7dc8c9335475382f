/*
 * Shows restore progress in a fragment and guards leaving while the restore service is running.
 * Static flags record whether the screen is showing and whether the launch intent reported a
 * folder, for other components to read. On creation it resumes an interrupted restore when
 * preferences ask for it and the service is not running. A back press during an active restore
 * asks for confirmation; confirming stops the service, cancels its notification, and then finishes
 * or restarts the app depending on whether the dashboard is running.
 */
package com.obrono.intelli.activities;

import android.app.NotificationManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.fragments.RestoreProgressFragment;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.RestoreUtility;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.DialogFragment;

public class RestoreProgressActivity extends BaseFragmentActivity {


    /**
     * Set true in onCreate and false in onDestroy. Being static, it reflects the most recent
     * instance only.
     */
    public static boolean isShowing = false;
    public static boolean hasFolder = false;

    /**
     * Request code that RestoreActivity matches in onActivityResult.
     */
    public static int RequestCode = 5001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hasFolder = getIntent().getBooleanExtra("has_folder", false);
        isShowing = true;
        setContentView(R.layout.activity_restore);
        // Added only on first creation; after recreation the restored fragment is reused.
        if (savedInstanceState == null)
            replaceFragment(new RestoreProgressFragment(), false);
        addToolbar(R.id.toolbar, getString(R.string.general_restore), true);
        if (SharedPrefUtil.shouldResumeRestoreService(mContext) && !RestoreService.isServiceRunning()) {
            RestoreUtility.resumeIfNeeded(mContext);
        }

    }


    /**
     * Adds into the container rather than replacing, so existing fragments stay beneath the new
     * one.
     */
    public void replaceFragment(BaseFragment fragment, boolean addToBackStack) {

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.add(R.id.restore_activity_container, fragment);
        if (addToBackStack) fragmentTransaction.addToBackStack(fragment.getClass().getName());
        fragmentTransaction.commit();

    }


    @Override
    public void onBackPressed() {
        if (RestoreService.isServiceRunning()) {
            onDialogListener dialogListener = new onDialogListener() {
                @Override
                public void onPositiveClickListener(DialogFragment dialog) {
                    super.onPositiveClickListener(dialog);
                    RestoreService.StopService(mContext);
                    removeNotification();
                    handleFinishingActivity();
                }

                @Override
                public void onNegativeClickListener(DialogFragment dialog) {
                    super.onNegativeClickListener(dialog);
                    // The negative and neutral choices only dismiss the dialog, leaving the
                    // restore running.
                    dialog.dismiss();
                }

                @Override
                public void onNeutralClickListener(DialogFragment dialog) {
                    super.onNeutralClickListener(dialog);
                    dialog.dismiss();
                }
            };
            ShowDialog(getString(R.string.are_you_sure), getString(R.string.end_restore_dialog), getString(R.string.general_yes), getString(R.string.general_no), dialogListener);
        } else {
            super.onBackPressed();
        }
    }

    private void handleFinishingActivity() {
        // Finishes when the dashboard is running; otherwise the app is restarted through the
        // utility instead of simply closing.
        if (DashboardActivity.isActivityRunning) {
            finish();
        } else {
            AppUtil.restartApp(mContext);
        }
    }

    @Override
    protected void onDestroy() {
        isShowing = false;
        super.onDestroy();
    }

    private void removeNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels only the notification posted under this fixed id.
        manager.cancel(167);
    }
}
