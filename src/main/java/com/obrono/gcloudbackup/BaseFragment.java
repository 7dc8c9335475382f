package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obrono.Utility.gaTracker;
import com.obrono.timeline.BusProvider;

/**
 * Base of the app's fragments. mContext is the host activity, set on attach, and mRootView the
 * fragment's view; the hosts call updateView, loadData, onBackPressed and the stop hooks, which
 * each fragment overrides as it needs. Progress dialogs and the error handler are the host's.
 */
public class BaseFragment extends Fragment {

    public BaseActivity mContext;

    protected View mRootView;

    /** The host's error handler (BaseActivity.hBaseActivity). */
    protected Handler hBaseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseActivity) activity;
        hBaseActivity = mContext.hBaseActivity;
    }

    public void updateView(Bundle extra) {
    }

    public void loadData() {
    }

    public void onBackPressed() {
    }

    public void doOnStop() {
    }

    public void onStopFragment() {
    }

    public View findViewById(int id) {
        return mRootView.findViewById(id);
    }

    public void finish() {
        mContext.finish();
    }

    protected void vShowProgressDialog(String sMessage, boolean bIsRemovable) {
        mContext.vShowProgressDialog(sMessage, bIsRemovable);
    }

    protected void vRemoveProgressDialog() {
        mContext.vRemoveProgressDialog();
    }

    protected void startTrack(String screenName) {
        new gaTracker(mContext).StartScreen(screenName);
    }

    protected void startTrack(int screenNameId) {
        startTrack(getString(screenNameId));
    }

    protected void registerEventBus() {
        try {
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void unRegisterEventBus() {
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whether the timeline / cloud gallery container shows its timeline page (or its gallery page).
     */
    public boolean isTimeLineFragment() {
        return TimelineContainerFragment.CURRENT_POS == TimelineContainerFragment.TIMELINE_POS;
    }

    public boolean isCloudGalleryFragment() {
        return TimelineContainerFragment.CURRENT_POS == TimelineContainerFragment.CLOUD_GALLERY_POS;
    }
}
