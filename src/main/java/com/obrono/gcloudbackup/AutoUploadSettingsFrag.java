/*
 * Settings screen for automatic uploads. It has a master on/off control, a charging-or-schedule
 * pair of radio buttons for when uploads run, and a Wi-Fi-only-or-any pair for which connection
 * they use. onCreateView builds and wires the views. handleOnCreate, run from onActivityCreated,
 * loads the stored settings, reports them to analytics and fills in the controls and their link
 * text. onCheckedChanged then reacts to later changes: the toggle, a checked charging option and a
 * checked connection option each save a preference through a handler, which may re-arm schedule
 * alarms or stop the running timeline service with a status broadcast.
 */
package com.obrono.gcloudbackup;

import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.CustomClickableSpan;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.gaTracker;
import com.rey.material.widget.RadioButton;

/**
 * Handles its own controls: check changes come from all five of them, while clicks are registered
 * only on the schedule radio button; the link spans call onClick directly.
 */
public class AutoUploadSettingsFrag extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private RadioButton rbCharging;
    private RadioButton rbSchedule;
    private RadioButton rbWifi;
    private RadioButton rbAnyConnection;
    /**
     * Typed as CompoundButton so it can hold either the inflated ToggleButton or the Switch that
     * replaces it on API 14 and later.
     */
    private CompoundButton toggleAutoUpload;


    /**
     * Created on the first schedule tap and reused afterwards, together with its callback.
     */
    private ScheduleSettingsDialog oScheduleSettingsDialog;
    /**
     * Replaced on every charging tap, and the previous instance is dismissed first, so only one
     * charging dialog is open.
     */
    private ChargingSettingsDialog oChargingSettingsDialog;
    private ViewGroup layoutContainer;
    /**
     * Overlay over the settings, made visible by enableAutoUpload when auto upload is off and
     * hidden when it is on.
     */
    private View layoutContainerHover;
    private ViewGroup layoutHeader;

    private gaTracker tracker;
    private TextView txtText1;
    private TextView txtConnectionType;
    /**
     * Analytics category, filled from a string resource in handleOnCreate and empty before that.
     */
    private String AnayticsCategory = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auto_upload_settings_layout, container, false);

        txtText1 = (TextView) view.findViewById(R.id.txtText1);
        txtConnectionType = (TextView) view.findViewById(R.id.txtConnectionType);
        rbCharging = (RadioButton) view.findViewById(R.id.rbCharging);
        rbSchedule = (RadioButton) view.findViewById(R.id.rbSchedule);
        rbWifi = (RadioButton) view.findViewById(R.id.rbWifi);
        rbAnyConnection = (RadioButton) view.findViewById(R.id.rbAnyConnection);
        layoutContainer = (ViewGroup) view.findViewById(R.id.layoutContainer);
        layoutContainerHover = view.findViewById(R.id.layoutContainerHover);
        layoutHeader = (ViewGroup) view.findViewById(R.id.layoutHeader);
        toggleAutoUpload = (ToggleButton) view.findViewById(R.id.toggleAutoUpload);

        // From API 14 the inflated ToggleButton is swapped for a Switch that gets the same id and
        // is added at the end of the header, so the id-based dispatch in onCheckedChanged still
        // matches it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            layoutHeader.removeView(toggleAutoUpload);
            toggleAutoUpload = new Switch(mContext);

            toggleAutoUpload.setId(R.id.toggleAutoUpload);

            toggleAutoUpload.setTextColor(getResources().getColor(R.color.textview_color_secondary));

            // No listener is attached yet, so this default triggers no callback; handleOnCreate
            // later sets the stored value.
            toggleAutoUpload.setChecked(true);

            ((Switch) toggleAutoUpload).setTextOn(getString(R.string.general_on));
            ((Switch) toggleAutoUpload).setTextOff(getString(R.string.general_off));
            layoutHeader.addView(toggleAutoUpload);
        }

        mContext.mUtility.handleTextSize(mContext, 14, txtText1, txtConnectionType, toggleAutoUpload);
        mContext.mUtility.handleTextSize(mContext, 13, rbCharging, rbSchedule, rbWifi, rbAnyConnection);

        mContext.mUtility.setGravity(Gravity.START, txtText1, txtConnectionType);
        mContext.mUtility.setGravity(Gravity.START | Gravity.CENTER_VERTICAL, rbCharging, rbSchedule, rbWifi, rbAnyConnection);

        // Every check change comes back to this fragment and is told apart by view id.
        rbCharging.setOnCheckedChangeListener(this);
        rbSchedule.setOnCheckedChangeListener(this);
        rbWifi.setOnCheckedChangeListener(this);
        rbAnyConnection.setOnCheckedChangeListener(this);
        toggleAutoUpload.setOnCheckedChangeListener(this);

        // Only the schedule button gets a click listener; the charging dialog is opened from the
        // link span built in updateChargingView.
        rbSchedule.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The settings are loaded here rather than in onCreateView, after the host activity has
        // finished onCreate.
        handleOnCreate();
    }

    /**
     * Reads the three stored settings, reports each to analytics, then sets the controls and
     * builds the clickable labels.
     */
    private void handleOnCreate() {
        AnayticsCategory = getString(R.string.Settings);
        tracker = new gaTracker(mContext);

        boolean isAutoUpload = BackupSettingUtil.isAutoUploadEnabled(mContext);
        boolean isCharging = BackupSettingUtil.isUploadWhenChargingEnabled(mContext);
        boolean isOnlyWifi = BackupSettingUtil.isUploadWhenOnlyWifiAvailable(mContext);

        // Each setting is reported as 1 when on and 0 when off.
        tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_AutoUpload), isAutoUpload ? 1L : 0L);
        tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Charging), isCharging ? 1L : 0L);
        tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_OnlyWifi), isOnlyWifi ? 1L : 0L);

        // The listener is attached now, so if the stored value differs from the current state
        // onCheckedChanged runs, saving the value again and setting the overlay; if it matches,
        // nothing fires and the overlay keeps the visibility it has from the layout.
        toggleAutoUpload.setChecked(isAutoUpload);

        // Each pair gets opposite values, so exactly one charging/schedule option and one
        // connection option start checked.
        rbCharging.setCheckedImmediately(isCharging);
        rbSchedule.setCheckedImmediately(!isCharging);

        rbWifi.setCheckedImmediately(isOnlyWifi);
        rbAnyConnection.setCheckedImmediately(!isOnlyWifi);

        // Updating View
        updateChargingView();
        updateOnScheduleView();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // rbCharging has no click listener; this case is reached when the link span in
            // updateChargingView passes rbCharging in.
            case R.id.rbCharging:
                if (oChargingSettingsDialog != null) {
                    oChargingSettingsDialog.dismiss();
                }

                oChargingSettingsDialog = new ChargingSettingsDialog(mContext);
                oChargingSettingsDialog.build().show();
                break;

            // Reached by tapping the schedule radio button or the link span built in
            // updateOnScheduleView.
            case R.id.rbSchedule:
                if (oScheduleSettingsDialog == null) {

                    oScheduleSettingsDialog = new ScheduleSettingsDialog(mContext, new ScheduleSettingsDialog.ScheduleSettingsDialogCallback() {
                        @Override
                        public void onSaveSchedule() {
                            // Saving the schedule reselects the schedule option.
                            rbSchedule.setChecked(true);
                        }

                        @Override
                        public void onCancelSchedule() {
                            // Cancelling restores the pair from the stored upload_when_charging
                            // value, which defaults to true; for example, stored false keeps
                            // schedule checked.
                            if (mContext.mSharedPreferences.getPreferences("upload_when_charging", true)) {
                                rbCharging.setChecked(true);
                            } else {
                                rbSchedule.setChecked(true);
                            }
                        }
                    });
                }
                // build() runs on every tap, on the dialog whether it was just created or reused.
                oScheduleSettingsDialog.build().show();
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.toggleAutoUpload:
                enableAutoUpload(isChecked);
                tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_AutoUpload), isChecked ? 1L : 0L);
                break;
            case R.id.rbCharging:
                // Only the newly checked option acts; the unchecking of its partner comes back
                // here with isChecked false and is ignored.
                if (isChecked) {
                    rbSchedule.setChecked(false);
                    tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Charging), isChecked ? 1L : 0L);
                    handleUploadTimeOptions(isChecked);
                }
                break;
            case R.id.rbSchedule:
                if (isChecked) {
                    rbCharging.setChecked(false);
                    // Recorded under the charging setting, so choosing schedule reports 0 there.
                    tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Charging), isChecked ? 0L : 1L);
                }
                break;
            case R.id.rbWifi:
                if (isChecked) {
                    // The Wi-Fi-only choice is saved before the partner option is unchecked.
                    handleConnectionType(true);
                    tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_OnlyWifi), 1L);
                    rbAnyConnection.setChecked(false);
                }
                break;
            case R.id.rbAnyConnection:
                if (isChecked) {
                    handleConnectionType(false);
                    tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_OnlyWifi), 0L);
                    rbWifi.setChecked(false);
                }
                break;
        }
    }

    //Handlers
    private void enableAutoUpload(boolean isAutoUpload) {
        // Saves the master switch and re-arms the schedule alarms, then shows the overlay when
        // auto upload is off and hides it when on.
        mContext.mSharedPreferences.setPreferences("enable_auto_upload", isAutoUpload);
        // to set charging schedule when it cancelled.
        ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);

        if (isAutoUpload) {
            layoutContainerHover.setVisibility(View.GONE);
        } else {
            layoutContainerHover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the charging choice and re-arms the alarms. If the timeline service is running and
     * bAllowBackupOnPluggIn returns false, it stops the service with PLUG_CHARGER.
     */
    private void handleUploadTimeOptions(boolean isCharging) {

        mContext.mSharedPreferences.setPreferences("upload_when_charging", isCharging);
        //to set charging schedule when it cancelled.
        ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);

        // The service is looked up by its full class name as a string, which must match the
        // service class.
        if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
            boolean bIsCharging = BackupSettingUtil.bAllowBackupOnPluggIn(mContext);

            if (!bIsCharging) {
                stopTimelineService(BackupStatus.PLUG_CHARGER);
            }
        }
    }

    /**
     * Saves the Wi-Fi-only flag. Only when it is turned on, and a backup is running, the scanner
     * is not, the connection is mobile data and the timeline service is running, is the service
     * stopped with WAITING_FOR_WIFI_CONNECTION. Turning it off stops nothing.
     */
    private void handleConnectionType(boolean isOnlyWifi) {
        mContext.mSharedPreferences.setPreferences("UploadUsingWIFI", isOnlyWifi);
        if (isOnlyWifi) {
            boolean isBackupRunning = BackupServiceUtil.isBackupRunning(mContext);

            if (isBackupRunning) {
                boolean isScannerRunning = BackupServiceUtil.isScannerRunning(mContext);

                if (!isScannerRunning) {
                    Enumeration.Connection eConnection = GSUtilities.IsWiFiConnection(mContext);
                    if (eConnection != Enumeration.Connection.NotConnected) {
                        if (eConnection == Enumeration.Connection.Mobile) {
                            if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")) {
                                stopTimelineService(BackupStatus.WAITING_FOR_WIFI_CONNECTION);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the service first, then hands the status to UiBroadcastReceiver.vFillIntentData.
     */
    private void stopTimelineService(BackupStatus status) {
        BackupServiceUtil.stopTimelineService(mContext);
        UiBroadcastReceiver.vFillIntentData(mContext, status);
    }

    /**
     * Builds the label "<charging text> (<customize>)" in which only the customize part is
     * underlined and clickable; tapping it calls onClick(rbCharging), which opens the charging
     * dialog.
     */
    private void updateChargingView() {
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();

        CustomClickableSpan clickableSpan = new CustomClickableSpan(mContext.getResources().getColor(R.color.textview_color_blue)) {
            @Override
            public void onClick(View textView) {
                AutoUploadSettingsFrag.this.onClick(rbCharging);
            }
        };

        SpannableString spChange = new SpannableString(getString(R.string.general_customize));
        // Both spans cover the whole customize string, from 0 to its length, and keep their place
        // when it is appended inside the parentheses.
        spChange.setSpan(new UnderlineSpan(), 0, spChange.length(), 0);
        spChange.setSpan(clickableSpan, 0, spChange.length(), 0);

        spBuilder.append(getString(R.string.upload_settings_charging_text));
        spBuilder.append(" (");
        spBuilder.append(spChange);
        spBuilder.append(")");

        rbCharging.setText(spBuilder);
        // LinkMovementMethod is what delivers taps to the clickable span in this label.
        rbCharging.setMovementMethod(LinkMovementMethod.getInstance());

    }

    private void updateOnScheduleView() {

        SpannableStringBuilder spBuilder = new SpannableStringBuilder();

        CustomClickableSpan clickableSpan = new CustomClickableSpan(mContext.getResources().getColor(R.color.textview_color_blue)) {
            @Override
            public void onClick(View textView) {
                AutoUploadSettingsFrag.this.onClick(rbSchedule);
            }
        };

        SpannableString spChange = new SpannableString(getString(R.string.set_schedule_text));
        spChange.setSpan(new UnderlineSpan(), 0, spChange.length(), 0);
        spChange.setSpan(clickableSpan, 0, spChange.length(), 0);

        spBuilder.append(getString(R.string.upload_settings_on_schedule));
        spBuilder.append(" (");
        spBuilder.append(spChange);
        spBuilder.append(")");

        rbSchedule.setText(spBuilder);
    }



}
