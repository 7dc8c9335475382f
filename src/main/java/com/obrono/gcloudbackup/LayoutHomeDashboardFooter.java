/*
 * Wires the dashboard footer's start-backup, restore and settings buttons. Start-backup forwards
 * to the owner's callback and ignores taps for 500 ms afterwards. Restore opens MyCloudActivity
 * once and then stays inert until enableRestoreBtn re-arms it. setBackupButton switches the start
 * button's label and icon between the running and stopped states.
 */
package com.obrono.gcloudbackup;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Activity.MyCloudActivity;
import com.rey.material.widget.Button;

public class LayoutHomeDashboardFooter implements View.OnClickListener {

    protected View mRootView;
    private Button mBtnStartBackup;
    private Button mBtnRestore;
    private Button mBtnSetting;
    private Button mBtnStatistic;
    /**
     * Set false when restore is tapped and only set true again by enableRestoreBtn, so repeated
     * taps do not start MyCloudActivity twice.
     */
    private boolean isRestoreBtnEnabled = true;

    private DashboardContainerActivity mContext;

    private OnBackupButtonClicked mOnBackupButtonClicked;

    public LayoutHomeDashboardFooter(DashboardContainerActivity activity, View rootView, OnBackupButtonClicked onBackupButtonClicked) {
        mContext = activity;
        mRootView = rootView;
        mOnBackupButtonClicked = onBackupButtonClicked;
        setUpViews();
    }

    private void setUpViews() {
        mBtnStartBackup = (Button) mRootView.findViewById(R.id.btn_start_backup);
        mBtnRestore = (Button) mRootView.findViewById(R.id.btn_restore);
        mBtnSetting = (Button) mRootView.findViewById(R.id.btn_setting);
        mBtnStartBackup.setOnClickListener(this);
        mBtnRestore.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start_backup:
                // Ignore repeated taps for a short while
                mBtnStartBackup.setOnClickListener(null);
                mOnBackupButtonClicked.onBackupButtonClicked();
                mBtnStartBackup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnStartBackup.setOnClickListener(LayoutHomeDashboardFooter.this);
                    }
                }, 500);
                break;
            case R.id.btn_restore:
                if (isRestoreBtnEnabled) {
                    isRestoreBtnEnabled = false;
                    MyCloudActivity.start(mContext);
                }
                break;
            case R.id.btn_setting:
                SettingsActivity.start(mContext);
                break;
        }
    }

    /**
     * true shows the stop text and stop icon, false the start text and play icon; the icon goes in
     * the start (left) position.
     */
    public void setBackupButton(boolean isBackupRunning) {
        int resStringId;
        if (isBackupRunning) {
            resStringId = R.string.nowStop;
        } else {
            resStringId = R.string.nowStart;
        }
        mBtnStartBackup.setText(resStringId);

        int drawableRes = isBackupRunning ? R.drawable.ic_stop_white_24dp : R.drawable.ic_play_arrow_white_24dp;
        Drawable mDrawable = mContext.getResources().getDrawable(drawableRes);
        mBtnStartBackup.setCompoundDrawablesWithIntrinsicBounds(mDrawable, null, null, null);
    }

    /**
     * Implemented by the owner, which decides what a start-backup tap does.
     */
    public interface OnBackupButtonClicked {
        void onBackupButtonClicked();
    }

    /**
     * Lets a restore tap open MyCloudActivity again.
     */
    public void enableRestoreBtn() {
        isRestoreBtnEnabled = true;
    }
}
