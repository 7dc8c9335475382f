/*
 * Runs the home dashboard screen, which shows a status header, an upload and cloud status area, a
 * files-state panel and a footer with the backup button. The host activity, cast on attach, is
 * shared by the four layout helpers built in onCreateView and by the broadcast receiver and backup
 * manager built in onActivityCreated. intiViews works out the status to show from the stored
 * backup status and the current settings. While a backup runs, UiBroadcastReceiver callbacks
 * refresh the header, list and footer. loadData starts that receiver and onStopFragment stops it.
 */
package com.obrono.UI.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.BackupService;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Managers.BackUpManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.UploadReminderDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.LayoutHomeDashboardFilesState;
import com.obrono.gcloudbackup.LayoutHomeDashboardFooter;
import com.obrono.gcloudbackup.LayoutHomeDashboardHeader;
import com.obrono.gcloudbackup.LayoutHomeDashboardStatus;
import com.obrono.gcloudbackup.OnUiBroadcastReceiverUpdated;
import com.obrono.gcloudbackup.R;

public class HomeDashboardFrag extends BaseFragment implements OnUiBroadcastReceiverUpdated, LayoutHomeDashboardFooter.OnBackupButtonClicked {


    private G9Log mLog;
    private DashboardContainerActivity mContext;
    private UiBroadcastReceiver mUiBroadcastReceiver;

    private LayoutHomeDashboardHeader mLyHeader;
    private LayoutHomeDashboardStatus mLyStatus;
    private LayoutHomeDashboardFooter mLyFooter;
    private LayoutHomeDashboardFilesState mFileState;

    private BackUpManager mBackUpManager;

    public static HomeDashboardFrag newInstance() {
        return new HomeDashboardFrag();
    }

    public HomeDashboardFrag() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a DashboardContainerActivity; any other activity makes this cast throw.
        mContext = (DashboardContainerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_dashboard_new, container, false);

        // The four helpers share mRootView and the activity, and must exist before intiViews, the
        // receiver callbacks or onResume use them.
        mLyHeader = new LayoutHomeDashboardHeader(mContext, mRootView);
        mLyStatus = new LayoutHomeDashboardStatus(mContext, mRootView);
        mLyFooter = new LayoutHomeDashboardFooter(mContext, mRootView, this);
        mFileState = new LayoutHomeDashboardFilesState(mContext, mRootView);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // loadData starts this receiver, so loadData relies on onActivityCreated having run first.
        mUiBroadcastReceiver = new UiBroadcastReceiver(mContext, this);
        mBackUpManager = new BackUpManager(mContext);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        intiViews();
        // The reminder dialog appears only when the activity was started with the
        // showBackupNowDialog extra; the extra's value is not read.
        if (getActivity().getIntent().hasExtra("showBackupNowDialog")) {
            UploadReminderDialog.newInstance(mContext, this).build().show();
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        if (isAdded()) {
            startTrack(getResources().getString(R.string.Analytics_StatusFrag));
            intiViews();
            mUiBroadcastReceiver.start();
        }
    }

    private void intiViews() {
        try {
            // The stored status is an ordinal into BackupStatus; an out-of-range value throws and
            // is swallowed by the catch below, leaving the views untouched.
            BackupStatus lastBackupStatus = BackupStatus.values()[SharedPrefUtil.getBackupStatus(mContext)];
            //Checks if the backup process is running
            if (BackupServiceUtil.isBackupRunning(mContext)) {
                refreshHeader(lastBackupStatus);
                mLyFooter.setBackupButton(true);
                mLyStatus.setUploadingData(BackupService.getUploadedFilesStatus(), null);
            } else {

                //Permission statuses mapping
                if (lastBackupStatus == BackupStatus.PERMISSION_DENIED) {
                    String[] mPermissions = GSUtilities.getBackupSelectionPermissions(mContext);
                    PermissionsUtil permissions = new PermissionsUtil(mContext);
                    if (!permissions.checkListPermissionIfDenied(mPermissions)) {
                        lastBackupStatus = BackupStatus.BACKUP_FINISH;
                    }
                }

                //In-progress statuses are mapped to BACKUP_FINISH when no backup is running
                if (lastBackupStatus == BackupStatus.BACKUP_STARTED || lastBackupStatus == BackupStatus.SCANNER_STARTED ||
                        lastBackupStatus == BackupStatus.SCANNING || lastBackupStatus == BackupStatus.SCANNER_FINISHED ||
                        lastBackupStatus == BackupStatus.UPLOADING || lastBackupStatus == BackupStatus.UPLOADING_FILE_COMPLETED ||
                        lastBackupStatus == BackupStatus.PREPARING_UPLOAD || lastBackupStatus == BackupStatus.FULLY_PROTECTED) {
                    lastBackupStatus = BackupStatus.BACKUP_FINISH;
                }

                //Expired check
                if (G9SharedPreferences.getInstance(mContext).getPreferences("isExpired", false)) {
                    lastBackupStatus = BackupStatus.ACCOUNT_EXPIRED;
                }

                //Last return state mapping
                if (lastBackupStatus == BackupStatus.BACKUP_FINISH) {
                    long mUploadStoreFilesCount = mContext.mDataStorage.openDBConnection().getUploadStoreFilesCount();

                    //If the files count is zero we set fully protected (this file count is related to Upload.store, not other tables)
                    if (mUploadStoreFilesCount == 0) {
                        lastBackupStatus = BackupStatus.FULLY_PROTECTED;
                    } else {
                        // With files still pending, auto upload off gives SCHEDULE_DISABLED.
                        // Schedule upload on gives LOW_BATTERY only when the device is not
                        // charging, is below the minimum level and is resuming, and
                        // NEXT_BACKUP_RUN otherwise. Interval upload gives PLUG_CHARGER inside the
                        // window, and any other setting gives PLUG_CHARGER.
                        if (BackupSettingUtil.isAutoUploadEnabled(mContext)) {
                            if (BackupSettingUtil.isScheduleUploadEnabled(mContext)) {
                                float level = GSUtilities.getBatteryLevel(mContext);
                                boolean isBatteryLow = (level < GSUtilities.iGetMinimumBatteryLevel(mContext));

                                if (!(BackupSettingUtil.isCharging(mContext)) && isBatteryLow && BackupServiceUtil.isResumingBackup(mContext)) {
                                    lastBackupStatus = BackupStatus.LOW_BATTERY;
                                } else {
                                    lastBackupStatus = BackupStatus.NEXT_BACKUP_RUN;
                                }
                            } else if (BackupSettingUtil.isUploadIntervalEnabled(mContext)) {
                                long scheduleTimeFrom = ScheduleTimeUtil.getScheduleTimeFrom(mContext);
                                long scheduleTimeTo = ScheduleTimeUtil.getScheduleTimeTo(mContext);
                                long currentTime = System.currentTimeMillis();
                                // Shift the window back one day (86,400,000 ms) when it has not
                                // started yet, so a window crossing midnight still matches: from
                                // today 22:00 to tomorrow 06:00, at 03:00 today it becomes
                                // yesterday 22:00 to today 06:00 and yields PLUG_CHARGER.
                                if (currentTime < scheduleTimeFrom) {
                                    scheduleTimeFrom -= 24 * 60 * 60 * 1000;
                                    scheduleTimeTo -= 24 * 60 * 60 * 1000;
                                }

                                if (currentTime >= scheduleTimeFrom && currentTime < scheduleTimeTo) {
                                    lastBackupStatus = BackupStatus.PLUG_CHARGER;
                                } else {
                                    lastBackupStatus = BackupStatus.NEXT_BACKUP_RUN;
                                }
                            } else {
                                lastBackupStatus = BackupStatus.PLUG_CHARGER;
                            }
                        } else {
                            lastBackupStatus = BackupStatus.SCHEDULE_DISABLED;
                        }
                    }

                    // When bAllowBackupOnWifi returns false, the result becomes
                    // WAITING_FOR_WIFI_CONNECTION, overriding every branch above, FULLY_PROTECTED
                    // included.
                    boolean isConnectToInternet = BackupSettingUtil.bAllowBackupOnWifi(mContext);

                    if (!isConnectToInternet) {
                        lastBackupStatus = BackupStatus.WAITING_FOR_WIFI_CONNECTION;
                    }
                }

                // The idle path shows the button in its non-running state and refreshes the file
                // counts and cloud value instead of upload progress.
                refreshHeader(lastBackupStatus);
                mLyFooter.setBackupButton(false);
                mFileState.updateValues();
                mLyStatus.setCLoudValue();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStopFragment() {
        super.onStopFragment();

        try {
            // The receiver is still null if the fragment stops before onActivityCreated has run.
            if (mUiBroadcastReceiver != null) {
                mUiBroadcastReceiver.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackupButtonClicked() {
        mBackUpManager.manage();
    }

    @Override
    public void refreshHeader(BackupStatus backupStatus) {
        mLyHeader.refresh(backupStatus);
    }

    @Override
    public void refreshList(BackupStatus backupStatus) {
        // Ignores the given status and always redraws from BackupService's current upload list.
        mLyStatus.setUploadingData(BackupService.getUploadedFilesStatus(), null);
    }

    @Override
    public void refreshFooter(BackupStatus backupStatus) {
        // File counts refresh on every call; NO_BACKUP_CHANGE counts as running here, while
        // statuses such as BACKUP_FINISH or FULLY_PROTECTED do not.
        mFileState.updateValues();
        //Set footer buttons label to STOP or BACKUP
        switch (backupStatus) {
            case BACKUP_STARTED:
            case SCANNER_STARTED:
            case SCANNING:
            case PREPARING_UPLOAD:
            case SCANNER_FINISHED:
            case NO_BACKUP_CHANGE:
            case UPLOADING:
                mLyFooter.setBackupButton(true);
                break;
            default:
                mLyFooter.setBackupButton(false);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, after onCreateView has built the footer.
        mLyFooter.enableRestoreBtn();
    }

    @Override
    public void onBackupFinished() {
        // Redraws the cloud value and puts the button back in its idle state.
        mLyStatus.setCLoudValue();
        mLyFooter.setBackupButton(false);
    }

    public void reDrawCharts() throws Exception {
        mLyStatus.goDrawandListen();
    }

}
