/*
 * Shows the live progress of a running restore, then a dialog with its outcome. Progress comes
 * from RestoreService.getProgressStats() as a list of strings, read on each receiver callback and
 * in onResume, and drawn into the size bar, the file counter and the import counter. The receiver
 * is started in onStart and stopped in onStop, so updates arrive only between those two calls.
 * Once the stored previous restore result is anything but NOT_SET, the progress view is hidden,
 * the notification is cancelled and a dialog reports the outcome, after which the host activity is
 * finished or the app restarted.
 */
package com.obrono.intelli.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.obrono.gcloudbackup.R;
import com.obrono.intelli.activities.DashboardActivity;
import com.obrono.intelli.activities.RestoreProgressActivity;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.customviews.onDialogListener;
import com.obrono.intelli.entities.BackupStatus;
import com.obrono.intelli.entities.UIBroadcastReceiverStatus;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.FileType;
import com.obrono.intelli.enumerations.Enumeration.RestoreResult;
import com.obrono.intelli.receivers.UIBroadcastReceiver;
import com.obrono.intelli.services.RestoreService;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.DialogFragment;

import java.util.ArrayList;

public class RestoreProgressFragment extends BaseFragment implements UIBroadcastReceiverStatus {
    @BindView(R.id.restore_total_progress_bar)
    RoundCornerProgressBar mTotalProgressBar;

    @BindView(R.id.fragment_restore_import_progress_bar)
    ProgressBar mImportProgressBar;

    @BindView(R.id.fragment_restore_current_file_name)
    TextView mCurrentFileName;

    @BindView(R.id.restore_progress_count)
    TextView restore_progress_count;

    @BindView(R.id.fragment_restore_progress_size)
    TextView fragment_restore_progress_size;

    @BindView(R.id.fragment_import_progress_count)
    TextView mImportProgressCount;

    @BindView(R.id.progress_layout_root_view)
    View mRootView;

    @BindView(R.id.retry_view)
    View mRootRetryView;

    @BindView(R.id.rl_restore_progress_bars)
    View mRootRestoreProgressView;

    UIBroadcastReceiver mUIBroadcastReceiver;

    int mFailedCount;
    int mSuccessCount;
    int mTotalCount;
    long mTotalRestoreSize;
    /**
     * Running total of imported items shown in the import counter; it grows by however much each
     * update's current count exceeds lastProgress.
     */
    private int restoredItemsCount = 0;
    /**
     * Current imported count from the previous update, used to measure how much the count grew.
     */
    private int lastProgress = 0;
    /**
     * Set once the result dialog is shown and never cleared in this instance, so later broadcasts
     * and resumes do not stack dialogs.
     */
    private boolean isDialogVisible = false;
    /**
     * Static, so every instance shares it; together with RestoreProgressActivity.hasFolder it
     * decides whether a second dialog follows the result dialog.
     */
    public static boolean hasColdFolders = false;

    public RestoreProgressFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_restore_progress_fragment, container, false);
        ButterKnife.bind(this, v);

        //go back if the restore service is not running after a short delay
        final Handler handler = new Handler();
        // Runs once, 2000 ms after the view is created, on the looper of the thread that created
        // the Handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onBackPressed() here only returns false.
                if (!RestoreService.isServiceRunning())
                    onBackPressed();
            }
        }, 2000);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so callbacks reach this fragment only while it is
        // started.
        mUIBroadcastReceiver = UIBroadcastReceiver.getInstance(mContext);
        mUIBroadcastReceiver.start(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        mUIBroadcastReceiver.stop();
    }

    @Override
    public void OnRestoreSendStats(int success, int failed, int total, long totalRestoreSize) {
        // The counts passed in are ignored; only the stored result decides whether the restore has
        // ended.
        if (SharedPrefUtil.getPreviousRestoreResult(mContext) != RestoreResult.NOT_SET)
            handleRestoreFinishedDialog();
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.registerScreen("Restore DOWNLOADING Screen");

        // A restore that ended while the screen was away shows its dialog at once; otherwise the
        // views are filled from the latest stats without waiting for the next broadcast.
        if (SharedPrefUtil.getPreviousRestoreResult(mContext) != RestoreResult.NOT_SET) {
            handleRestoreFinishedDialog();
        } else {
            OnRestoreProgressUpdate();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void OnBackupStatusUpdate(BackupStatus status, FileType fileType, String name,
                                     long size, String file_name) {
    }

    @Override
    public void onImportProgress(FileType fileType, int success, int failed) {

    }

    @Override
    public void OnRestoreProgressUpdate() {

        // The list is positional: 0 fileName, 1 fileSize, 2 backupFileSize, 3 sizeBeforeRestore, 4
        // totalRestoreSize, 5 fileNumber, 6 totalFileCount, 7 currentRestoredCount, 8
        // totalRestoredCount, 9 RestoreStatus ordinal, 10 FileType ordinal. An empty list leaves
        // the views unchanged.
        ArrayList<String> parameters = RestoreService.getProgressStats();
        if (parameters.size() <= 0) return;

        String fileName             = parameters.get(0);
        // A non-numeric entry throws NumberFormatException, and an ordinal outside its enum throws
        // ArrayIndexOutOfBoundsException; nothing here catches either.
        long   fileSize             = Long.parseLong(parameters.get(1));
        long   backupFileSize       = Long.parseLong(parameters.get(2));
        long   sizeBeforeRestore    = Long.parseLong(parameters.get(3));
        long   totalRestoreSize     = Long.parseLong(parameters.get(4));
        int    fileNumber           = Integer.parseInt(parameters.get(5));
        int totalFileCount = Integer.parseInt(parameters.get(6));
        int currentRestoredCount = Integer.parseInt(parameters.get(7));
        int totalRestoredCount = Integer.parseInt(parameters.get(8));
        Enumeration.RestoreStatus status = Enumeration.RestoreStatus.values()[Integer.parseInt(parameters.get(9))];
        Enumeration.FileType fileType = Enumeration.FileType.values()[Integer.parseInt(parameters.get(10))];

        //handle retrying ui
        if (status == Enumeration.RestoreStatus.RETRYING) {
            // During a retry the retry view is shown and the progress bars are dimmed to half
            // opacity; any other status hides the retry view and restores full opacity.
            mRootRetryView.setVisibility(View.VISIBLE);
            mRootRestoreProgressView.setAlpha(0.5f);
        } else {
            mRootRetryView.setVisibility(View.GONE);
            mRootRestoreProgressView.setAlpha(1.0f);
        }

        // A finished status leaves the rest of the views as they are; the result dialog is driven
        // by the stored result instead.
        if (status == Enumeration.RestoreStatus.RESTORE_FINISHED) return;

        //views might not be bound anymore
        if (mRootView == null) return;

        // A zero total would make the division below throw ArithmeticException; using 1 keeps it
        // defined.
        if (totalRestoreSize == 0) totalRestoreSize = 1; //to avoid long div errors

        //#region Update Views
        //update progress bar progress
        mTotalProgressBar.setMax(100);
        // Whole-percent long division done after the multiply so small fractions are not cut to 0,
        // e.g. fileSize 20 plus sizeBeforeRestore 30 of total 200 gives 100*50/200 = 25.
        mTotalProgressBar.setProgress((100 * (fileSize + sizeBeforeRestore)) / totalRestoreSize);

        //update total file number and total file sizes
        mCurrentFileName.setText(parseFileNameForDisplay(status, formatFileName(fileName)));
        // Clamps the shown number so the counter never reads past the total, e.g. 12 of 10 is
        // shown as 10/10.
        if(fileNumber > totalFileCount){
            fileNumber = totalFileCount;
        }
        restore_progress_count.setText(fileNumber + "/" + totalFileCount);
        fragment_restore_progress_size.setText(AppUtil.formatSize(fileSize + sizeBeforeRestore)
                + "/" + AppUtil.formatSize(totalRestoreSize));

        // Only growth is counted: updates of 3, 5, 2, 4 move the total to 3, 5, 5, 7, because a
        // drop adds nothing but still resets lastProgress to the lower value.
        if(currentRestoredCount > 0) {
            if (lastProgress < currentRestoredCount) {
                restoredItemsCount = restoredItemsCount + (currentRestoredCount - lastProgress);
            }
            lastProgress = currentRestoredCount;
            mImportProgressBar.setVisibility(View.VISIBLE);
            mImportProgressCount.setVisibility(View.VISIBLE);
            mImportProgressCount.setText(getString(R.string.general_importing) + " "+ restoredItemsCount + "/" + totalRestoredCount);
            Log.d("RestoreProgress", "OnRestoreProgressUpdate: " + currentRestoredCount);
        } else {
            // With no import running both import views are hidden, while restoredItemsCount and
            // lastProgress keep their values.
            mImportProgressBar.setVisibility(View.GONE);
            mImportProgressCount.setVisibility(View.GONE);
        }
    }

    private String parseFileNameForDisplay(Enumeration.RestoreStatus status, String fileName) {
        // A String switch compares with equals, so matching is exact and case-sensitive. The
        // listed names get a fixed label whatever the status, and any other name is shown after a
        // retrying or restoring prefix.
        switch (fileName) {
            case "contacts.contacts":
                return getString(R.string.contacts_resume_progress_text);
            case "messages.messages":
            case "jsonmessages.jsonmessages":
            {
                return getString(R.string.messages_resume_progress_text);
            }
            case "calllogs.calllogs":
            case "jsoncalllog.jsoncalllog":
            {
                return getString(R.string.callog_resume_progress_text);
            }
            case "calendar.calendar":
            case "calendars.calendars":
            {
                return getString(R.string.calendar_resume_progress_text);
            }
            default:
                if (status == Enumeration.RestoreStatus.RETRYING) {
                    return mContext.getString(R.string.general_retrying) + " " + fileName;
                } else {
                    return mContext.getString(R.string.general_restoring) + " " + fileName;
                }
        }
    }

    public String formatFileName(String filename) {
        // split takes a regex, so the star is escaped. The text before the first '*' is kept, e.g.
        // "photo.jpg*123" gives "photo.jpg", and a name without '*' comes back whole.
        return filename.split("\\*")[0];
    }

    public void OnForceAuthUserCalled() {

    }

    @Override
    public void OnDashboardStatusUpdate() {

    }

    private void handleRestoreFinishedDialog() {
        // Blocks a second dialog when broadcasts or resumes repeat after the first.
        if (isDialogVisible) return;
        mRootView.setVisibility(View.GONE);
        removeNotification();

        String title = "";
        String msg = "";
        // Each known result picks a title and message; any other result leaves both empty and
        // still shows the dialog.
        if (SharedPrefUtil.getPreviousRestoreResult(mContext) == RestoreResult.RESTORE_SUCCESS) {
            title = getString(R.string.restore_finished_success_title);
            msg = getString(R.string.restore_finished_success_msg);
        } else if (SharedPrefUtil.getPreviousRestoreResult(mContext) == RestoreResult.RESTORE_NETWORK) {
            title = getString(R.string.restore_finished_failed_title);
            msg = getString(R.string.restore_finished_failed_network_msg);
        } else if (SharedPrefUtil.getPreviousRestoreResult(mContext) == RestoreResult.RESTORE_FAILED) {
            title = getString(R.string.restore_finished_failed_title);
            msg = getString(R.string.restore_finished_failed_msg);
        }

        // On OK the dialog is closed first. The folder dialog appears only when both static flags
        // are true, and either path ends in handleFinishingActivity.
        ShowDialog(title, msg, getString(R.string.general_OK), false, new onDialogListener() {
            @Override
            public void onPositiveClickListener(DialogFragment dialog) {
                super.onPositiveClickListener(dialog);
                dialog.dismiss();
                if (RestoreProgressActivity.hasFolder && hasColdFolders) {
                    ShowDialog(getString(R.string.restore_cold_file_title),
                            getString(R.string.restore_cold_file_msg),
                            getString(R.string.general_OK),
                            false, new onDialogListener() {
                                @Override
                                public void onPositiveClickListener(DialogFragment dialog) {
                                    super.onPositiveClickListener(dialog);
                                    dialog.dismiss();
                                    handleFinishingActivity();
                                }
                            });
                } else
                    handleFinishingActivity();
            }
        });
        // Set right after the dialog is requested, so the early return above stops any further
        // call.
        isDialogVisible = true;
    }

    private void handleFinishingActivity() {
        // If the dashboard is running and this fragment is still attached, finishing the host
        // activity is enough; otherwise AppUtil restarts the app.
        if (DashboardActivity.isActivityRunning && getActivity() != null)
            getActivity().finish();
        else
            AppUtil.restartApp(mContext);
    }

    private void removeNotification() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationManager.cancel removes only a notification posted under this same id, 167.
        notificationManager.cancel(167);
    }
}
