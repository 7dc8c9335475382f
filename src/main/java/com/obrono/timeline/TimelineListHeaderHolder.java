/*
 * Renders the timeline list's header from the backup state held by a TimeLineStatus it creates and
 * listens to. It also turns taps on its controls into starting or stopping a backup, opening
 * storage purchase, or opening settings. The owner must call init with the inflated header first,
 * because checkData does nothing until the views are bound. After that, registerReceiver,
 * vRefreshPendingCount and onStateChanged all funnel into checkData, which picks one show method
 * for the current status. Each show method sets the button, icon, animation, message and counters,
 * then visibleGoneTextViews decides whether the second row appears; finished uploads make the
 * owning fragment requery its cursor.
 */
package com.obrono.timeline;

import android.content.Intent;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.AddStorageActivity;
import com.obrono.gcloudbackup.AddStorageFrag;
import com.obrono.gcloudbackup.AutoUploadSettingsActivity;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.DashboardContainerActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.gcloudbackup.TimelineFrag;

public class TimelineListHeaderHolder implements TimeLineStatus.onUploadFileCompleteListener, TimeLineStatus.onUploadFileProgressListener, TimeLineStatus.onStateChangedListener {
    Button btnToggleBackup = null;
    /**
     * Status last drawn by checkData, written only by the cases that assign it; the
     * WaitingForWiFiCinnection and AccountExpired branches keep whatever value was there before.
     */
    public TimeLineStatus.enumBackupStatus mLastStatus;
    /**
     * Gate for checkData: false until init has bound every view, so status callbacks that arrive
     * earlier are dropped rather than touching null views.
     */
    private boolean mViewsLoaded = false;
    private BaseActivity mContext;
    /**
     * Infinite-rotation animation loaded once in the constructor and reused: started on the header
     * icon for Running and Reviving, cleared by the other show methods.
     */
    Animation anim = null;
    public TimeLineStatus mTimeLineStatus;
    public TextView mMessage;
    public TextView mFilesCounter;
    public TextView mMemoriesWaiting;
    public TextView mFixNowLink;
    public ImageView mHeaderIcon;
    private LinearLayout  mLayoutHeaderNormalScreen;
    private LinearLayout mLayoutHeaderSmallScreen;
    private LinearLayout layoutSecondRow;
    private TimelineFrag mTimeLineActivity;
    G9SharedPreferences oSharedPref;
    /**
     * Placeholder labels; init overwrites both with the string resources before any click handler
     * can read them.
     */
    String sStartBackupText = "PROTECT NOW";
    String sStopBackupText = "STOP BACKUP";
    private RelativeLayout btnNowStore;
    private ImageView ivHolidaysRibbon;

    public TimelineListHeaderHolder(BaseActivity activity, TimelineFrag _instance) {
        mContext = activity;
        mTimeLineActivity = _instance;
        // Hands this holder to TimeLineStatus as its listener, so state and upload callbacks land
        // in the overrides below.
        mTimeLineStatus = new TimeLineStatus(mContext, this, this);
        oSharedPref = G9SharedPreferences.getInstance(mContext);
        anim = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.infinite_rotation);
    }

    /**
     * Lets the owner check whether init has run before driving the header.
     */
    public boolean isViewLoaded() {
        return mViewsLoaded;
    }

    /**
     * Binds the header views, swaps in the localized button labels, styles the fix-now link and
     * wires the three click handlers. mViewsLoaded is flipped only at the end, so if binding fails
     * partway the header stays inert.
     */
    public void init(View header) {
        sStartBackupText = mContext.getResources().getString(R.string.NewHeader_StartBackup);
        sStopBackupText = mContext.getResources().getString(R.string.NewHeader_StoptBackup);
        mMessage = (TextView) header.findViewById(R.id.CurrentStateMsg);
        mFilesCounter = (TextView) header.findViewById(R.id.filesCounter);
        mMemoriesWaiting = (TextView) header.findViewById(R.id.memoriesWaiting);
        mHeaderIcon = (ImageView) header.findViewById(R.id.headerIcon);
        mFixNowLink = (TextView) header.findViewById(R.id.FixNow);
        layoutSecondRow = (LinearLayout) header.findViewById(R.id.layoutSecondRow);
        btnToggleBackup = (Button) header.findViewById(R.id.btnToggleBackup);
        btnNowStore = (RelativeLayout) header.findViewById(R.id.btnNowStore);
        ivHolidaysRibbon = (ImageView) header.findViewById(R.id.ivHolidaysRibbon);

        // The store button shows only when IsUnlimitedUser returns false.
        if (((BaseActivity) mContext).oUtility.IsUnlimitedUser() == true) {
            btnNowStore.setVisibility(View.GONE);
        }
        else {
            btnNowStore.setVisibility(View.VISIBLE);
        }

        // The link text is one span run over the whole string: blue foreground plus underline.
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        SpannableString spChange = new SpannableString(mContext.getString(R.string.nowFixStorage));
        spChange.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textview_color_blue)), 0, spChange.length(), 0);
        spChange.setSpan(new UnderlineSpan(), 0, spChange.length(), 0);
        spBuilder.append(spChange);
        mFixNowLink.setText(spBuilder);

        mFixNowLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes by current status: StorageFull or AccountExpired open storage purchase,
                // Disabled opens auto-upload settings, and any other status makes the tap do
                // nothing.
                if (mTimeLineStatus.enumCurrentStatus.ordinal() == TimeLineStatus.enumBackupStatus.StorageFull.ordinal() || mTimeLineStatus.enumCurrentStatus.ordinal() == TimeLineStatus.enumBackupStatus.AccountExpired.ordinal()) {
                    openStoreFragment();
                } else if (mTimeLineStatus.enumCurrentStatus.ordinal() == TimeLineStatus.enumBackupStatus.Disabled.ordinal()) {
                    Intent oIntent = new Intent(mContext, AutoUploadSettingsActivity.class);
                    mContext.startActivity(oIntent);
                }
            }
        });

        btnToggleBackup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses start or stop by whether the named background service is running, not by
                // the status on screen. The label set here is provisional, since the next
                // checkData rewrites it from the new status.
                if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
                    mTimeLineStatus.vStartBackup();
                    btnToggleBackup.setText(sStopBackupText);
                } else {
                    mTimeLineStatus.vStopBackup();
                    btnToggleBackup.setText(sStartBackupText);
                }
            }
        });

        btnNowStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the fragment's host to DashboardContainerActivity; any other host throws
                // ClassCastException, which the catch prints and ignores, so the tap does nothing.
                // FORCE_UPDATE is set before showFragment(3, 0, false) switches fragments.
                try {
                    if (mTimeLineActivity != null) {
                        DashboardContainerActivity oDashboardContainerActivity = (DashboardContainerActivity) mTimeLineActivity.getActivity();
                        AddStorageFrag.FORCE_UPDATE = true;
                        oDashboardContainerActivity.showFragment(3, 0, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Set last so checkData only ever runs against fully bound views.
        mViewsLoaded = true;
    }

    /**
     * Hides the whole second row when both the counter and its label are empty, as in Running with
     * zero pending files. If either has text, both show, even an empty counter beside the label.
     * The fix-now link is hidden here but never shown.
     */
    private void visibleGoneTextViews() {
        if (TextUtils.isEmpty(mFilesCounter.getText()) && TextUtils.isEmpty(mMemoriesWaiting.getText())) {
            layoutSecondRow.setVisibility(View.GONE);
            mFilesCounter.setVisibility(View.GONE);
            mMemoriesWaiting.setVisibility(View.GONE);
            mFixNowLink.setVisibility(View.GONE);
        } else {
            layoutSecondRow.setVisibility(View.VISIBLE);
            mFilesCounter.setVisibility(View.VISIBLE);
            mMemoriesWaiting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registering also redraws at once through checkData(true), so the header matches the current
     * status without waiting for a broadcast. Exceptions from either call are printed and
     * swallowed.
     */
    public void registerReceiver(boolean register) {
        try {
            if (register == true) {
                mTimeLineStatus.vRegisterUIBroadcastReciver();
                checkData(true);
            } else {
                mTimeLineStatus.vUnRegisterUIBroadcastReciver();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the status TimeLineStatus currently holds to exactly one show method. It does nothing
     * before init, and a status with no case here leaves the header as it was.
     */
    public void checkData(boolean firstTime) {

        if (mViewsLoaded) {
            switch (mTimeLineStatus.enumCurrentStatus) {
                case Disabled:
                    showWarningStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case LowBattery:
                    showBatteryStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case Running:
                    showBackingUpStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case Stopped:
                    showStoppedStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case WaitingForNextSchedule:
                    showScheduleStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case StorageFull:
                    showNoStorageStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case WaitingForWiFiCinnection:
                    showWifiStatus();
                    break;
                case AccountExpired:
                    showAccountExpiredStatus();
                    break;
                case FullyProtected:
                    showProtectedStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
                case Reviving:
                    showRevivningStatus();
                    mLastStatus = mTimeLineStatus.enumCurrentStatus;
                    break;
            }
        }
    }

    /**
     * Recounts pending files in TimeLineStatus first, then redraws, so the counter shows the new
     * total.
     */
    public void vRefreshPendingCount() {
        mTimeLineStatus.vRefreshPendingCount();
        checkData(false);
    }

    /**
     * Uses the storage-full icon and layout of showNoStorageStatus with a different message. Both
     * counters are cleared, so visibleGoneTextViews hides the second row, and the message gets
     * 13px top padding.
     */
    private void showAccountExpiredStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mMemoriesWaiting.setText("");
        mFilesCounter.setText("");
        mMessage.setPadding(0, 13, 0, 0);
        mMessage.setText(mContext.getString(R.string.nowAccountExpired));
        mHeaderIcon.setImageResource(R.drawable.now_storage_full_icon);
        visibleGoneTextViews();
    }

    private void showNoStorageStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mMemoriesWaiting.setText("");
        mFilesCounter.setText("");
        mMessage.setPadding(0, 13, 0, 0);
        mMessage.setText(mContext.getString(R.string.nowNoStorage));
        mHeaderIcon.setImageResource(R.drawable.now_storage_full_icon);
        visibleGoneTextViews();
    }

    /**
     * Running has two layouts. If sStatusMsg contains the scanning string, that raw message is
     * shown and the counters are cleared. Otherwise the message reads as uploading and the
     * counters follow nTotalPendingFilesCount: for 42 the counter shows "42" beside the waiting
     * label with no top padding; for 0 both are cleared, padding becomes 13px and the row hides.
     */
    private void showBackingUpStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStopBackupText);
        mFixNowLink.setVisibility(View.GONE);
        mMessage.setPadding(0, 0, 0, 0);

        if (!mTimeLineStatus.sStatusMsg.contains(mContext.getString(R.string.status_ScanningFile))) {
            if (mTimeLineStatus.nTotalPendingFilesCount > 0) {
                mFilesCounter.setText("" + mTimeLineStatus.nTotalPendingFilesCount);
                mMemoriesWaiting.setText(mContext.getString(R.string.MemorieswaitingToUpload));
            } else {
                mMessage.setPadding(0, 13, 0, 0);
                mFilesCounter.setText("");
                mMemoriesWaiting.setText("");
            }
            mMessage.setText(mContext.getString(R.string.nowUploading));
        } else {
            mMessage.setPadding(0, 13, 0, 0);
            mMessage.setText(mTimeLineStatus.sStatusMsg);
            mMemoriesWaiting.setText("");
            mFilesCounter.setText("");
        }

        // The animation is attached to the view, so it keeps rotating the drawable swapped in on
        // the next line.
        mHeaderIcon.startAnimation(anim);
        mHeaderIcon.setImageResource(R.drawable.now_scanning_full_icon);
        visibleGoneTextViews();
    }

    @Override
    public void onUploadFileComplete(String sFileName, String sNextFilePath, int nFileType, int nNextFileType) {
        // A finished upload changes what the timeline list shows, so the fragment requeries its
        // cursor; mTimeLineActivity must be non-null here.
        mTimeLineActivity.requeryCursor();
    }

    @Override
    public void onUploadFileProgress(String sFileName, int nPercentage) {
    }

    @Override
    public void onStateChanged() {
        // State broadcasts redraw through the same path as manual refreshes.
        checkData(false);
    }

    private void showProtectedStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mFilesCounter.setText("");
        mMemoriesWaiting.setText("");
        mMessage.setPadding(0, 13, 0, 0);
        mMessage.setText(mContext.getString(R.string.notification_UploadCompleted));
        mHeaderIcon.setImageResource(R.drawable.now_protected_circle_icon);
        visibleGoneTextViews();
    }

    /**
     * The only state that disables the toggle button, leaving its label as last set; the icon
     * spins as in Running.
     */
    private void showRevivningStatus() {
        btnToggleBackup.setEnabled(false);
        mFixNowLink.setVisibility(View.GONE);
        mHeaderIcon.startAnimation(anim);
        mHeaderIcon.setImageResource(R.drawable.now_scanning_full_icon);
        mMessage.setPadding(0, 13, 0, 0);
        mFilesCounter.setText("");
        mMemoriesWaiting.setText("");
        mMessage.setText(mContext.getString(R.string.nowReviving));
        mHeaderIcon.setImageResource(R.drawable.now_scanning_full_icon);
        visibleGoneTextViews();
    }

    /**
     * Battery, Wi-Fi, schedule and stopped layouts share one pattern. The waiting label is always
     * set, so the second row always shows. The counter holds the pending total when above zero and
     * is empty otherwise, so 0 gives an empty counter beside the label.
     */
    private void showBatteryStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mMessage.setPadding(0, 0, 0, 0);
        if (mTimeLineStatus.nTotalPendingFilesCount > 0) {
            mFilesCounter.setText("" + mTimeLineStatus.nTotalPendingFilesCount);
        } else {
            mFilesCounter.setText("");

        }
        mMemoriesWaiting.setText(mContext.getString(R.string.MemorieswaitingToUpload));
        mMessage.setText(mContext.getString(R.string.nowNoBattery));
        mHeaderIcon.setImageResource(R.drawable.now_charge_icon);
        visibleGoneTextViews();
    }

    private void showWifiStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mMessage.setPadding(0, 0, 0, 0);
        if (mTimeLineStatus.nTotalPendingFilesCount > 0) {
            mFilesCounter.setText("" + mTimeLineStatus.nTotalPendingFilesCount);
        } else {
            mFilesCounter.setText("");
        }
        mMemoriesWaiting.setText(mContext.getString(R.string.MemorieswaitingToUpload));
        mMessage.setText(mContext.getString(R.string.nowNoConnection));
        mHeaderIcon.setImageResource(R.drawable.now_wifi_icon);
        visibleGoneTextViews();
    }

    /**
     * Drawn for Disabled: both counters are cleared so the row hides, and the nowAutoBackupOf
     * message is shown.
     */
    private void showWarningStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mFilesCounter.setText("");
        mMemoriesWaiting.setText("");
        mMessage.setPadding(0, 13, 0, 0);
        mMessage.setText(mContext.getString(R.string.nowAutoBackupOf));
        mHeaderIcon.setImageResource(R.drawable.now_storage_full_icon);
        visibleGoneTextViews();
    }

    private void showScheduleStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mMessage.setPadding(0, 0, 0, 0);
        if (mTimeLineStatus.nTotalPendingFilesCount > 0) {
            mFilesCounter.setText("" + mTimeLineStatus.nTotalPendingFilesCount);
        } else {
            mFilesCounter.setText("");
        }
        mMemoriesWaiting.setText(mContext.getString(R.string.MemorieswaitingToUpload));
        mMessage.setText(mContext.getString(R.string.nowWaitForNextSchedule));
        mHeaderIcon.setImageResource(R.drawable.now_schedule_icon);
        visibleGoneTextViews();
    }

    /**
     * Differs from showScheduleStatus only in the message; both use the schedule icon.
     */
    private void showStoppedStatus() {
        btnToggleBackup.setEnabled(true);
        btnToggleBackup.setText(sStartBackupText);
        mHeaderIcon.clearAnimation();
        mFixNowLink.setVisibility(View.GONE);
        mMessage.setPadding(0, 0, 0, 0);
        if (mTimeLineStatus.nTotalPendingFilesCount > 0) {
            mFilesCounter.setText("" + mTimeLineStatus.nTotalPendingFilesCount);
        } else {
            mFilesCounter.setText("");
        }
        mMemoriesWaiting.setText(mContext.getString(R.string.MemorieswaitingToUpload));
        mMessage.setText(mContext.getString(R.string.nowStopped));
        mHeaderIcon.setImageResource(R.drawable.now_schedule_icon);
        visibleGoneTextViews();
    }

    /**
     * Inside the dashboard, FORCE_UPDATE is set and the storage fragment is shown in place. From
     * any other activity, a separate AddStorageActivity is launched with StorageOption 0.
     */
    private void openStoreFragment() {
        if (mContext instanceof DashboardContainerActivity) {
            AddStorageFrag.FORCE_UPDATE = true;
            ((DashboardContainerActivity) mContext).showFragment(3, 0, false);
        }
        else {
            Intent oIntent = new Intent(mContext, AddStorageActivity.class);
            oIntent.putExtra("StorageOption", 0);
            mContext.startActivity(oIntent);
        }
    }

    /**
     * Shows the ribbon only while isOffer is true; must follow init, since the ribbon view is
     * bound there.
     */
    public void UpdateForOffer(boolean isOffer){
        if(isOffer){
            ivHolidaysRibbon.setVisibility(View.VISIBLE);
        }else{
            ivHolidaysRibbon.setVisibility(View.GONE);
        }
    }
}
