/*
 * Shows the auto-upload settings screen and writes each change straight to shared preferences.
 * onCreateView builds the views and attaches this fragment as their listener; onActivityCreated
 * then loads the stored state into them through handleOnCreate. User changes arrive in
 * onCheckedChanged, which persists them and resets schedule alarms where needed. The clickable
 * "customize" and "set schedule" links call onClick, which opens the charging or schedule dialog.
 * The schedule dialog reports save or cancel back so the matching radio button can be re-checked.
 */
package com.obrono.intelli.fragments;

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

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragment;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.customviews.CustomClickableSpan;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.widget.RadioButton;

/**
 * One instance handles clicks and check changes for all its controls, and tells them apart by view
 * id.
 */
public class AutoUploadSettingsFrag extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Built on the first schedule click and reused after that, so its callback stays bound to this
     * fragment's radio buttons.
     */
    private ScheduleSettingsDialog oScheduleSettingsDialog;
    /**
     * Replaced on each charging click; the previous dialog is dismissed first.
     */
    private ChargingSettingsDialog oChargingSettingsDialog;
    /**
     * Typed as CompoundButton because it holds either the ToggleButton from the layout or the
     * Switch that replaces it.
     */
    private CompoundButton toggleAutoUpload;
    /**
     * Shown while auto upload is off and hidden while it is on, by enableAutoUpload.
     */
    private View layoutContainerHover;
    private RadioButton rbCharging, rbSchedule, rbWifi, rbAnyConnection;

    public AutoUploadSettingsFrag() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.auto_upload_settings_layout, container, false);
        // The description is the battery-percent text with the app name filled into its format
        // placeholder.
        TextView txtText1 = (TextView) rootView.findViewById(R.id.txtText1);
        String sDescription = String.format(getString(R.string.battery_percent_dialog_text2), AppResUtil.getAppName(mContext));
        txtText1.setText(sDescription);
        TextView txtConnectionType = (TextView) rootView.findViewById(R.id.txtConnectionType);
        rbCharging = (RadioButton) rootView.findViewById(R.id.rbCharging);
        rbSchedule = (RadioButton) rootView.findViewById(R.id.rbSchedule);
        rbWifi = (RadioButton) rootView.findViewById(R.id.rbWifi);
        rbAnyConnection = (RadioButton) rootView.findViewById(R.id.rbAnyConnection);
        layoutContainerHover = rootView.findViewById(R.id.layoutContainerHover);

        ViewGroup layoutHeader = (ViewGroup) rootView.findViewById(R.id.layoutHeader);
        toggleAutoUpload = (ToggleButton) rootView.findViewById(R.id.toggleAutoUpload);

        // From Ice Cream Sandwich on, the layout's ToggleButton is swapped for a Switch. The
        // Switch keeps the R.id.toggleAutoUpload id so that onCheckedChanged still matches it. It
        // starts checked, and its real state comes later from handleOnCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            layoutHeader.removeView(toggleAutoUpload);
            toggleAutoUpload = new Switch(mContext);
            toggleAutoUpload.setId(R.id.toggleAutoUpload);
            toggleAutoUpload.setTextColor(getResources().getColor(R.color.textview_color_secondary));
            toggleAutoUpload.setChecked(true);
            ((Switch) toggleAutoUpload).setTextOn(getString(R.string.general_on));
            ((Switch) toggleAutoUpload).setTextOff(getString(R.string.general_off));
            layoutHeader.addView(toggleAutoUpload);
        }

        AppUtil.setGravity(Gravity.START, txtText1, txtConnectionType);
        // START combined with CENTER_VERTICAL keeps each radio label left-aligned and vertically
        // centred beside its button.
        AppUtil.setGravity(Gravity.START | Gravity.CENTER_VERTICAL, rbCharging, rbSchedule, rbWifi, rbAnyConnection);

        rbCharging.setOnCheckedChangeListener(this);
        rbSchedule.setOnCheckedChangeListener(this);
        rbWifi.setOnCheckedChangeListener(this);
        rbAnyConnection.setOnCheckedChangeListener(this);
        // Listeners are attached before handleOnCreate sets the stored values, so those calls can
        // fire onCheckedChanged when a state actually changes.
        toggleAutoUpload.setOnCheckedChangeListener(this);
        // Only rbSchedule gets a click listener; the charging dialog is reached through the
        // clickable span set up in updateChargingView.
        rbSchedule.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.registerScreen("Auto Upload Screen");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field is already assigned.
        handleOnCreate();
    }

    private void handleOnCreate() {
        // The enabled flag, the upload trigger and the connection type are read separately and
        // applied to separate controls.
        boolean isAutoUploadEnabled = BackupControlUtil.isAutoUploadEnabled(mContext);
        Enumeration.AutoUploadStatus autoUploadStatus = BackupControlUtil.getAutoUploadStatus(mContext);
        boolean uploadOnWifiOnly = BackupControlUtil.uploadOnWifiOnly(mContext);

        // Where the Switch is in use it starts checked, so this fires onCheckedChanged only when
        // the stored value is false; enableAutoUpload then shows the hover layer and saves false
        // again.
        toggleAutoUpload.setChecked(isAutoUploadEnabled);
        rbCharging.setCheckedImmediately(autoUploadStatus == Enumeration.AutoUploadStatus.On_Charging);
        rbSchedule.setCheckedImmediately(autoUploadStatus == Enumeration.AutoUploadStatus.On_Schedule);
        // Exactly one of the two connection buttons ends up checked, because each takes the
        // opposite of the same flag.
        rbWifi.setCheckedImmediately(uploadOnWifiOnly);
        rbAnyConnection.setCheckedImmediately(!uploadOnWifiOnly);
        updateChargingView();
        updateOnScheduleView();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rbCharging:
                if (oChargingSettingsDialog != null) {
                    oChargingSettingsDialog.dismiss();
                }
                // The cast requires the hosting activity to be a BaseFragmentActivity.
                oChargingSettingsDialog = new ChargingSettingsDialog((BaseFragmentActivity) mContext);
                oChargingSettingsDialog.build().show();
                break;
            case R.id.rbSchedule:
                // Lazy creation means the anonymous callback below is built only once per fragment
                // instance.
                if (oScheduleSettingsDialog == null) {
                    oScheduleSettingsDialog = new ScheduleSettingsDialog((BaseFragmentActivity) mContext, new ScheduleSettingsDialog.ScheduleSettingsDialogCallback() {
                        @Override
                        public void onSaveSchedule() {
                            rbSchedule.setChecked(true);
                        }

                        @Override
                        public void onCancelSchedule() {
                            // On cancel, the radio selection is restored from the stored status.
                            // On_Charging re-checks rbCharging; any other value re-checks
                            // rbSchedule.
                            if (BackupControlUtil.getAutoUploadStatus(mContext) == Enumeration.AutoUploadStatus.On_Charging) {
                                rbCharging.setChecked(true);
                            } else {
                                rbSchedule.setChecked(true);
                            }
                        }
                    });
                }
                mTracker.registerScreen("Schedule Dialog Screen");
                oScheduleSettingsDialog.build().show();
                break;
            default:
                break;
        }
    }

    /**
     * Checking a radio button saves the choice and unchecks its partner, which makes them behave
     * as a two-way group. The partner's uncheck comes back here with isChecked false and only
     * records a tracker event.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.toggleAutoUpload:
                enableAutoUpload(isChecked);
                mTracker.registerSettingChanged("AutoUpload Toggle", (long) (isChecked ? 1 : 0));
                break;
            case R.id.rbCharging:
                if (isChecked) {
                    // The helper writes On_Charging and resets alarms only when the stored status
                    // was different. The line after it then writes the same value unconditionally.
                    handleChargingUploadStatus();
                    SharedPrefUtil.setAutoUploadStatus(mContext, Enumeration.AutoUploadStatus.On_Charging);
                    rbSchedule.setChecked(false);
                }
                mTracker.registerSettingChanged("IsCharging Setting", (long) (isChecked ? 1 : 0));
                break;
            case R.id.rbSchedule:
                if (isChecked) {
                    SharedPrefUtil.setAutoUploadStatus(mContext, Enumeration.AutoUploadStatus.On_Schedule);
                    rbCharging.setChecked(false);
                }
                mTracker.registerSettingChanged("On Schedule Setting", (long) (isChecked ? 1 : 0));
                break;
            case R.id.rbWifi:
                if (isChecked) {
                    handleConnectionType(true);
                    rbAnyConnection.setChecked(false);
                }
                mTracker.registerSettingChanged("Only Wifi Setting", (long) (isChecked ? 1 : 0));
                break;
            case R.id.rbAnyConnection:
                if (isChecked) {
                    handleConnectionType(false);
                    rbWifi.setChecked(false);
                }
                // The value is inverted so that both connection buttons report the wifi-only
                // meaning. Checking Any Connection sends 0, and the rbWifi uncheck it causes also
                // sends 0.
                mTracker.registerSettingChanged("Only Wifi Setting", (long) (isChecked ? 0 : 1));
                break;
            default:
                break;
        }
    }

    private void enableAutoUpload(boolean isChecked) {
        SharedPrefUtil.setAutoUploadenabled(mContext, isChecked);
        // Called after the flag is saved, so the alarm reset sees the new enabled state.
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
        if (isChecked) {
            layoutContainerHover.setVisibility(View.GONE);
        } else {
            layoutContainerHover.setVisibility(View.VISIBLE);
        }
    }

    private void handleChargingUploadStatus() {
        Enumeration.AutoUploadStatus autoUploadStatus = SharedPrefUtil.getAutoUploadStatus(mContext);
        // Comparing against the stored value first limits the alarm reset to real changes of
        // status.
        if (autoUploadStatus != Enumeration.AutoUploadStatus.On_Charging) {
            SharedPrefUtil.setAutoUploadStatus(mContext, Enumeration.AutoUploadStatus.On_Charging);
            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);
        }
    }

    private void handleConnectionType(boolean isUploadOnWifiOnly) {
        SharedPrefUtil.setUploadOnWifiOnly(mContext, isUploadOnWifiOnly);
    }

    private void updateChargingView() {
        // Builds the label "charging text (customize)", where only the customize word is
        // underlined and clickable.
        SpannableStringBuilder spanStrChar = new SpannableStringBuilder();
        CustomClickableSpan customClickableSpan = new CustomClickableSpan(mContext.getResources().getColor(R.color.textview_color_blue)) {
            @Override
            public void onClick(View widget) {
                // Routes the tap to onClick with rbCharging, which opens a fresh
                // ChargingSettingsDialog.
                AutoUploadSettingsFrag.this.onClick(rbCharging);
            }
        };
        SpannableString simpleSpanStrChar = new SpannableString(getString(R.string.general_customize));
        // Both spans cover the whole word from 0 to its length, and flag 0 uses the default span
        // behaviour.
        simpleSpanStrChar.setSpan(new UnderlineSpan(), 0, simpleSpanStrChar.length(), 0);
        simpleSpanStrChar.setSpan(customClickableSpan, 0, simpleSpanStrChar.length(), 0);
        spanStrChar.append(getString(R.string.upload_settings_charging_text)).append(" (").append(simpleSpanStrChar).append(")");
        rbCharging.setText(spanStrChar);
        // LinkMovementMethod is what passes touches to the ClickableSpan, so without it the
        // customize link would not respond.
        rbCharging.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void updateOnScheduleView() {
        // Builds the label "schedule text (set schedule)" in the same way as updateChargingView.
        SpannableStringBuilder spanStrSchedule = new SpannableStringBuilder();
        CustomClickableSpan customClickableSpan = new CustomClickableSpan(mContext.getResources().getColor(R.color.textview_color_blue)) {
            @Override
            public void onClick(View widget) {
                // Routes the tap to onClick with rbSchedule, which shows the shared schedule
                // dialog.
                AutoUploadSettingsFrag.this.onClick(rbSchedule);
            }
        };
        SpannableString simpleSpannableString = new SpannableString(getString(R.string.set_schedule_text));
        simpleSpannableString.setSpan(new UnderlineSpan(), 0, simpleSpannableString.length(), 0);
        simpleSpannableString.setSpan(customClickableSpan, 0, simpleSpannableString.length(), 0);
        spanStrSchedule.append(getString(R.string.upload_settings_on_schedule)).append(" (").append(simpleSpannableString).append(")");
        rbSchedule.setText(spanStrSchedule);
    }
}
