/*
 * Shows the current backup status in the dashboard header. refresh takes a BackupStatus and
 * redraws only when the status changed, or when the stored status is NEXT_BACKUP_RUN.
 * setStatusInfo draws the text and image resources carried by the status, plus the last completed
 * backup time from preferences. Active statuses hide the last-backup line and remove the header's
 * click handler. PERMISSION_DENIED makes the header tappable to run the permission check.
 */
package com.obrono.gcloudbackup;

import android.view.View;
import android.widget.TextView;

import com.obrono.Entity.BackupStatus;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import pl.droidsonroids.gif.GifImageView;

public class LayoutHomeDashboardHeader {
    private DashboardContainerActivity mContext;
    private BackupStatus mBackupStatus;
    protected View mRootView;
    private TextView mTvLastBack;
    private AutofitTextView mTvStatusText;
    private TextView mTvCurrentFileUploading;
    private GifImageView mGifViewUploading;
    private View mParentView;

    public LayoutHomeDashboardHeader(DashboardContainerActivity activity, View rootView){
        mContext = activity;
        mRootView = rootView;
        setUpViews();
    }

    private void setUpViews() {
        mTvStatusText = (AutofitTextView) mRootView.findViewById(R.id.tv_status);
        mTvLastBack = (TextView) mRootView.findViewById(R.id.tv_last_backup);
        mTvCurrentFileUploading = (TextView) mRootView.findViewById(R.id.tv_current_file_uploading);
        mGifViewUploading = (GifImageView) mRootView.findViewById(R.id.img_uploading);
        mParentView = mRootView.findViewById(R.id.linearLayout2);
    }

    public void refresh(BackupStatus backupStatus) {

        // Compares against the stored status, e.g. UPLOADING twice redraws once, while
        // NEXT_BACKUP_RUN redraws on every call so its appended schedule time is rebuilt.
        if (mBackupStatus != backupStatus || mBackupStatus == BackupStatus.NEXT_BACKUP_RUN) {
            mBackupStatus = backupStatus;
            setStatusInfo();
            // Statuses not listed keep the click handler and last-backup visibility they already
            // had, so a PERMISSION_DENIED handler stays until an active status clears it.
            switch (mBackupStatus) {
                case BACKUP_STARTED:
                case SCANNER_STARTED:
                case SCANNING:
                case SCANNER_FINISHED:
                case PREPARING_UPLOAD:
                case NO_BACKUP_CHANGE:
                case UPLOADING:
                    // This runs after setStatusInfo, which may have just made the last-backup line
                    // visible, so active statuses hide it again.
                    mTvLastBack.setVisibility(View.GONE);
                    mParentView.setOnClickListener(null);
                    break;
                case PERMISSION_DENIED:
                    mParentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkPermissionList();
                        }
                    });
                    break;
            }
        }
    }

    private void checkPermissionList() {
        ArrayList<String> mArray = mContext.permissionsUtil.mPermissionsArray;
        // If any listed permission is reported blocked, opens the permission settings page and
        // sets the Force_Refresh_Dataselection preference. Otherwise, if any is denied, requests
        // the list again.
        if (mContext.permissionsUtil.isThereAnyPermissionBlocked(mContext, mArray.toArray(new String[mArray.size()]))) {
            mContext.permissionsUtil.openPermissionSettingPage();
            G9SharedPreferences.getInstance(mContext).setPreferences("Force_Refresh_Dataselection", true);
        } else if (mContext.permissionsUtil.checkListPermissionIfDenied(mArray.toArray(new String[mArray.size()])))
            mContext.permissionsUtil.requestPermissionAfterCheck(mArray.toArray(new String[mArray.size()]));
    }

    private void setStatusInfo() {

        int resText = mBackupStatus.getResText();
        int resImage = mBackupStatus.getResImg();
        // A resource id of 0 means the status has no text, or no image below, and the view keeps
        // its current content.
        if (resText != 0) {
            // The next-run status appends the scheduled run time to its text.
            if (resText == R.string.status_NextBackupRun) {
                String status = mContext.getString(resText) + GSUtilities.sGetScheduleRunningTime(mContext);
                mTvStatusText.setText(status);
            } else {
                mTvStatusText.setText(resText);
            }
        }
        if (resImage != 0) {
            mGifViewUploading.setImageResource(resImage);
        }
        long lastBackup_Time = SharedPrefUtil.getLastBackComplete(mContext);
        // A stored time of 0 means no completed backup is recorded, and the line is hidden.
        if (lastBackup_Time != 0) {
            String lastBackup = mContext.getString(R.string.nowLastRun) + ": " +
                    GSUtilities.sGetLastBackup(mContext, lastBackup_Time);
            mTvLastBack.setVisibility(View.VISIBLE);
            mTvLastBack.setText(lastBackup);
        } else
            mTvLastBack.setVisibility(View.GONE);
    }

    public void setCurrentFileUploading(String fileName) {
        // Shows the given name as is; this is separate from refresh and is not affected by the
        // status.
        mTvCurrentFileUploading.setText(fileName);
    }
}
