/*
 * Fills two dashboard counters, files uploaded and files pending backup, from shared preferences.
 * The constructor finds the views and fills them once, and updateValues can be called again to
 * refresh them.
 */
package com.obrono.gcloudbackup;

import android.view.View;
import android.widget.TextView;

import com.obrono.UI.Activity.DashboardContainerActivity;

public class LayoutHomeDashboardFilesState {

    protected View mRootView;

    private DashboardContainerActivity mContext;

    private TextView mTvPendingBackup;
    private TextView mTvProtectedFiles;

    public LayoutHomeDashboardFilesState(DashboardContainerActivity activity, View rootView) {
        mRootView = rootView;
        mContext = activity;

        setUpViews();
        updateValues();
    }

    private void setUpViews() {
        mTvPendingBackup = (TextView) mRootView.findViewById(R.id.tvPendingBackup);
        mTvProtectedFiles = (TextView) mRootView.findViewById(R.id.tvProtectedFiles);
    }

    public void updateValues() {
        // The uploaded total is shown as the stored string, without parsing.
        mTvProtectedFiles.setText(mContext.mSharedPreferences.getPreferences("TotalUploaded", "0"));
        int pendingCount = Integer.parseInt(mContext.mSharedPreferences.getPreferences("PendingFile", "0"));
        // A negative pending count is shown as 0, e.g. a stored "-3" displays 0.
        if (pendingCount < 0) pendingCount = 0;
        mTvPendingBackup.setText(String.valueOf(pendingCount));
    }
}
