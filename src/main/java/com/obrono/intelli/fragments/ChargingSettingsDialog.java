/*
 * Dialog that lets the user switch an upload time window on or off, pick its start and end times,
 * and save them. The constructor loads the stored flag and both times into fields. build() sets
 * the title, layout, actions and callback, and onMaterialDialogBuildDone then looks up the views
 * and wires the listeners, so the view fields stay null until that callback runs. Checkbox and
 * time-picker edits change only the fields. onPositiveActionClicked is the one place that writes
 * them back and starts or stops the backup service; Cancel does nothing, so unsaved edits are
 * dropped.
 */
package com.obrono.intelli.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.entities.AnalyticsTracker;
import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.services.BackupService;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.obrono.UI.Util.ToastUtil;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;

public class ChargingSettingsDialog extends MaterialDialog implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

    private CheckBox cbBetween;
    private Button txtFrom;
    private Button txtTo;
    /**
     * Overlay that is VISIBLE while the interval is off and GONE while it is on.
     */
    private View hoover;
    /**
     * Working copy of the interval flag, changed by the checkbox and persisted only on Save.
     */
    private boolean isUploadIntervalEnabled;
    /**
     * Start and end of the window as edited, replaced by accepted picker results and written out
     * only when the flag is on at Save.
     */
    private ScheduleTime scheduleTimeFrom;
    private ScheduleTime scheduleTimeTo;

    public ChargingSettingsDialog(FragmentActivity activity) {
        super(activity);
        isUploadIntervalEnabled = BackupControlUtil.isUploadIntervalEnabled(mContext);
        scheduleTimeFrom = ScheduleTimeUtil.getScheduleTime(mContext);
        scheduleTimeTo = ScheduleTimeUtil.getScheduleTimeTo(mContext);
    }

    @Override
    public ChargingSettingsDialog build() {
        setTitle(R.string.upload_settings_customize_auto_upload);
        setCustomView(R.layout.upload_settings_customize_auto_upload, this);
        setPositiveAction(R.string.general_save);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        // Called after the setters above so that the title, view, actions and callback are already
        // in place when the base build runs.
        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView txtTitle = (TextView) findViewById(R.id.txtText1);

        txtFrom = (Button) findViewById(R.id.txtFrom);
        txtTo = (Button) findViewById(R.id.txtTo);
        cbBetween = (CheckBox) findViewById(R.id.cbBetween);
        hoover = findViewById(R.id.hover_view);

        txtFrom.setOnClickListener(this);
        txtTo.setOnClickListener(this);
        cbBetween.setOnCheckedChangeListener(this);

        // The listener is attached above, so this call fires onCheckedChanged when it changes the
        // checkbox state. The interval starts in the state read in the constructor.
        handleBetweenView(isUploadIntervalEnabled);
        handleScheduleTimeView();
    }

    @Override
    public void onPositiveActionClicked() {
        // The flag is saved on every Save; when it is off, the stored times are left as they were
        // and the service is neither started nor stopped here.
        SharedPrefUtil.setUploadIntervalEnabled(mContext, isUploadIntervalEnabled);
        if (isUploadIntervalEnabled) {
            ScheduleTimeUtil.setScheduleTime(mContext, scheduleTimeFrom);
            ScheduleTimeUtil.setScheduleTimeTo(mContext, scheduleTimeTo);
            ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);

            // A running service is stopped only when the auto-upload conditions no longer hold
            // under the new window; a service that is not running is started with true passed in.
            if (BackupService.isServiceRunning()) {
                if (!BackupControlUtil.areAutoUploadConditionsMet(mContext)) {
                    BackupControlUtil.stopBackupService(mContext, getClass());
                }
            } else {
                BackupControlUtil.startBackupService(mContext, true, getClass());
            }
        }
    }

    @Override
    public void onNegativeActionClicked() {
    }

    /**
     * Keeps the field, checkbox, both time buttons and the overlay in agreement; the parameter
     * shadows the field, hence the this qualifier.
     */
    private void handleBetweenView(final boolean isUploadIntervalEnabled) {
        this.isUploadIntervalEnabled = isUploadIntervalEnabled;
        cbBetween.setChecked(isUploadIntervalEnabled);
        txtFrom.setEnabled(isUploadIntervalEnabled);
        txtTo.setEnabled(isUploadIntervalEnabled);
        hoover.setVisibility(isUploadIntervalEnabled ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows both times as formatted by ScheduleTime; called at build and after each accepted pick.
     */
    private void handleScheduleTimeView() {
        txtFrom.setText(scheduleTimeFrom.getSimpleDateFormat(mContext));
        txtTo.setText(scheduleTimeTo.getSimpleDateFormat(mContext));
    }

    @Override
    public void onClick(final View v) {
        // Any ID other than the two time buttons falls through with no action.
        switch (v.getId()) {
            case R.id.txtFrom:
                // The third argument tells the picker callback which end of the window it is
                // editing.
                showTimePickerDialog(scheduleTimeFrom.getHour(), scheduleTimeFrom.getMin(),
                        true);
                break;
            case R.id.txtTo:
                showTimePickerDialog(scheduleTimeTo.getHour(), scheduleTimeTo.getMin(),
                        false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.cbBetween) {
            handleBetweenView(isChecked);
            // track the "Charging With Schedule" toggle state change
            AnalyticsTracker analyticsTracker = new AnalyticsTracker(mContext);
            analyticsTracker.registerSettingChanged("Charging With Schedule Toggle", isChecked ? 1L : 0L);
        }
    }

    /**
     * Opens a time picker seeded with hour and min, in 24-hour mode when the app utility reports
     * that format.
     */
    private void showTimePickerDialog(final int hour, final int min, final boolean isSetFrom) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                ScheduleTime scheduleTime = new ScheduleTime(hourOfDay, minute);

                // A picked time whose compareTo against the other end returns 0 is rejected with a
                // toast, and the field keeps its old value; any other pair, even a start later
                // than the end such as 22:00 and 06:00, is accepted.
                if (isSetFrom) {
                    if (scheduleTime.compareTo(scheduleTimeTo) == 0) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }
                    scheduleTimeFrom = scheduleTime;
                } else {
                    if (scheduleTime.compareTo(scheduleTimeFrom) == 0) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }
                    scheduleTimeTo = scheduleTime;
                }

                handleScheduleTimeView();
            }
        }, hour, min, AppDateAndTimeUtil.is24HourFormat(mContext));

        // AlertDialog creates its buttons only during show(), so getButton must come after this
        // call to return them for recoloring.
        timePickerDialog.show();
        android.widget.Button nbutton = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE); //Set the Text Color of positive Button
        nbutton.setTextColor(mContext.getResources().getColor(R.color.accent));
        android.widget.Button nbutton1 = timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE); //Set the Text Color of negative Button
        nbutton1.setTextColor(mContext.getResources().getColor(R.color.accent));
    }
}
