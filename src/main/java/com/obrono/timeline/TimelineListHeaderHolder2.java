/*
 * Drives a lighter header variant that shows status icons and, once everything is backed up, the
 * saved-memory and space figures, all read from a TimeLineStatus it creates and listens to. init
 * binds the views, marks them loaded and draws immediately. After that, registerReceiver and
 * onStateChanged redraw through checkData, which toggles icon visibility for the current status
 * and then always copies the status message into the text view. Start, stop and buy-more-space
 * actions go through one shared click listener keyed on view id, and finished uploads make the
 * owning fragment requery its cursor.
 */
package com.obrono.timeline;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BuyMoreSpaceActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.TimelineFrag;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TimelineListHeaderHolder2 implements TimeLineStatus.onUploadFileCompleteListener, TimeLineStatus.onUploadFileProgressListener, TimeLineStatus.onStateChangedListener {
    /**
     * False until init binds the views; checkData ignores every call before that.
     */
    private boolean mViewsLoaded = false;
    private BaseActivity mContext;
    public TimeLineStatus mTimeLineStatus;
    private TimelineFrag mTimeLineActivity;
    public int selectedViewsCounter = 0;
    private Handler mHandler = new Handler();
    public ImageView headerVideoOverlay, headerImageOverlay, noBattery, noConnection, allProtectedIcon;
    public TextView message, headerSavedMemoryCounter, headerSpaceUsed, headerSpaceCapacity;
    public LinearLayout headerAllProtectedHolder;

    public TimelineListHeaderHolder2(BaseActivity activity, TimelineFrag _instance,
                                     OnImageSelectedListener oImageSelectedListener, ImageLoader imageLoader)
    {
        mContext = activity;
        mTimeLineActivity = _instance;
        // Registers this holder with TimeLineStatus so its callbacks reach the overrides below.
        mTimeLineStatus = new TimeLineStatus(mContext, this, this);
    }

    public boolean isViewLoaded() {
        return mViewsLoaded;
    }

    public void init(View header)
    {
        headerAllProtectedHolder = (LinearLayout) header.findViewById(R.id.allProtectedHolder);
        allProtectedIcon = (ImageView) header.findViewById(R.id.allProtectedIcon);
        headerSavedMemoryCounter = (TextView) header.findViewById(R.id.savedMemories);
        headerSpaceUsed = (TextView) header.findViewById(R.id.usedSpace);
        headerSpaceCapacity = (TextView) header.findViewById(R.id.capacity);
        noBattery = (ImageView) header.findViewById(R.id.noBattery);
        noConnection = (ImageView) header.findViewById(R.id.noWifi);
        message = (TextView) header.findViewById(R.id.message);

        // Marked loaded before the first draw, so checkData(true) renders immediately instead of
        // waiting for a broadcast.
        mViewsLoaded = true;
        checkData(true);
    }

    public void deleteSelectedPhotos() {
    }

    public void registerReceiver(boolean register)
    {
        // Registering also draws at once; exceptions from registration are not caught here and
        // reach the caller.
        if(register == true)
        {
            mTimeLineStatus.vRegisterUIBroadcastReciver();
            checkData(true);
        }
        else
        {
            mTimeLineStatus.vUnRegisterUIBroadcastReciver();
        }
    }

    public void checkData(boolean firstTime) {
        if(mViewsLoaded)
        {
            // Statuses with no case here, such as Disabled or Reviving, leave icon visibility as
            // it was; only the message below changes.
            switch(mTimeLineStatus.enumCurrentStatus)
            {
                case LowBattery:
                    showLowBatteryStatus();
                    break;
                case Running:
                    showBackingUpStatus();
                    break;
                case Stopped:
                    showReadyStatus();
                    break;
                case StorageFull:
                    showNoStorageStatus();
                    break;
                case WaitingForWiFiCinnection:
                    showNoInternetStatus();
                    break;
                case FullyProtected:
                    showAllProtectedStatus();
                break;
            }
            
            // Runs for every status, including unhandled ones, so the message always mirrors
            // sStatusMsg.
            message.setText(mTimeLineStatus.sStatusMsg);
        }
    }

    private void showNoInternetStatus()
    {
        noBattery.setVisibility(View.GONE);
        noConnection.setVisibility(View.VISIBLE);
        headerAllProtectedHolder.setVisibility(View.GONE);
        allProtectedIcon.setVisibility(View.GONE);
    }

    private void showLowBatteryStatus()
    {
        noBattery.setVisibility(View.VISIBLE);
        noConnection.setVisibility(View.GONE);
        headerAllProtectedHolder.setVisibility(View.GONE);
        allProtectedIcon.setVisibility(View.GONE);
    }

    /**
     * No-storage, backing-up and ready states all hide every status icon and the protected block;
     * they differ only in the message set by checkData.
     */
    private void showNoStorageStatus()
    {
        noBattery.setVisibility(View.GONE);
        noConnection.setVisibility(View.GONE);

        headerAllProtectedHolder.setVisibility(View.GONE);
        allProtectedIcon.setVisibility(View.GONE);
    }

    private void showBackingUpStatus()
    {
        noBattery.setVisibility(View.GONE);
        noConnection.setVisibility(View.GONE);

        headerAllProtectedHolder.setVisibility(View.GONE);
        allProtectedIcon.setVisibility(View.GONE);
    }

    private void showReadyStatus()
    {
        noBattery.setVisibility(View.GONE);
        noConnection.setVisibility(View.GONE);

        headerAllProtectedHolder.setVisibility(View.GONE);
        allProtectedIcon.setVisibility(View.GONE);
    }

    /**
     * The only state that shows the protected block, filling it with the backed-up count and the
     * used and total space strings from TimeLineStatus.
     */
    private void showAllProtectedStatus()
    {
        noBattery.setVisibility(View.GONE);
        noConnection.setVisibility(View.GONE);

        headerAllProtectedHolder.setVisibility(View.VISIBLE);
        allProtectedIcon.setVisibility(View.VISIBLE);
        headerSavedMemoryCounter.setVisibility(View.VISIBLE);
        headerSpaceUsed.setVisibility(View.VISIBLE);
        headerSpaceCapacity.setVisibility(View.VISIBLE);

        headerSavedMemoryCounter.setText(mTimeLineStatus.nTotalBackedUpCount +"");
        headerSpaceUsed.setText(mTimeLineStatus.sUsedSpace);
        headerSpaceCapacity.setText(mTimeLineStatus.sTotalSpace);
    }

    /**
     * One listener shared by several buttons, dispatching on view id. Start runs only when the
     * named service is not reported running, and stop only when it is.
     */
    View.OnClickListener actionsOnClickListener = new View.OnClickListener() {

        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.fixNow:
                    Intent intent = new Intent(mContext, BuyMoreSpaceActivity.class);
                    mContext.startActivity(intent);
                    break;
                case R.id.start://BtnStart Backup:
                    if(!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
                        mTimeLineStatus.vStartBackup();
                    }
                    break;
                case R.id.stop://BtnStopBackup
                    if(GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
                        mTimeLineStatus.vStopBackup();
                    }
                    break;
            }
        }
    };

    @Override
    public void onUploadFileComplete(String sFileName, String sNextFilePath, int nFileType, int nNextFileType)
    {
        // Requeries the fragment's cursor after each finished upload; mTimeLineActivity must be
        // non-null here.
        mTimeLineActivity.requeryCursor();
    }

    @Override
    public void onUploadFileProgress(String sFileName, int nPercentage) {
    }

    @Override
    public void onStateChanged()
    {
        checkData(false);
    }
}
