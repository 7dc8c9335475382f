/*
 * Lets the user limit uploads to a daily time window. build() sets up the dialog, and
 * onMaterialDialogBuildDone then wires the From and To buttons and the checkbox once the layout
 * exists. The time pickers and the checkbox change only in-memory copies of the settings.
 * onPositiveActionClicked writes those copies back and reschedules the alarms, and Cancel discards
 * the changes by doing nothing.
 */
package com.obrono.gcloudbackup;

import android.app.TimePickerDialog;
import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargingSettingsDialog extends MaterialDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MaterialDialog.MaterialDialogBuildDone,
        MaterialDialog.MaterialDialogCallBack {

    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);
    private Button txtFrom, txtTo;
    private CheckBox cbBetween;
    private View hoover;
    /**
     * These working copies are read from the stored settings when the dialog object is created,
     * and only onPositiveActionClicked persists them.
     */
    private boolean isUploadIntervalEnabled = BackupSettingUtil.isUploadIntervalEnabled(mContext);
    private long scheduleTimeFrom = ScheduleTimeUtil.getScheduleTimeFrom(mContext);
    private long scheduleTimeTo = ScheduleTimeUtil.getScheduleTimeTo(mContext);

    public ChargingSettingsDialog(FragmentActivity context) {
        super(context);
    }

    /**
     * Registers this object as both the custom-view build listener and the action callback, so
     * view lookup happens in onMaterialDialogBuildDone and Save or Cancel reach
     * onPositiveActionClicked or onNegativeActionClicked.
     */
    public ChargingSettingsDialog build() {

        setTitle(R.string.upload_settings_customize_auto_upload);
        setCustomView(R.layout.upload_settings_customize_auto_upload, this);
        setPositiveAction(R.string.general_save);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        setfillWidth(false);
        super.build();
        return this;
    }

    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView text1 = (TextView) findViewById(R.id.txtText1);

        txtFrom = (Button) findViewById(R.id.txtFrom);
        txtTo = (Button) findViewById(R.id.txtTo);
        cbBetween = (CheckBox) findViewById(R.id.cbBetween);
        hoover = (View) findViewById(R.id.hover_view);

        txtFrom.setOnClickListener(this);
        txtTo.setOnClickListener(this);
        cbBetween.setOnCheckedChangeListener(this);

        // Applies the stored state to the views just found; both helpers rely on the view fields
        // assigned above.
        handleBetweenView(isUploadIntervalEnabled);
        handleScheduleTimeView();
    }

    public void onPositiveActionClicked() {
        //Schedule:
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(scheduleTimeFrom);
        ScheduleTimeUtil.setScheduleTimeFrom(mContext, c);
        // A To time earlier than From means the window crosses midnight. With From at 22:00 and To
        // at 06:00 today, To is moved a day ahead to 06:00 tomorrow before it is saved.
        if (scheduleTimeTo < scheduleTimeFrom) {
            //from today to tomorrow
            long lAddDay = 24 * 60 * 60 * 1000;
            scheduleTimeTo += lAddDay;
        }
        c.setTimeInMillis(scheduleTimeTo);
        ScheduleTimeUtil.setScheduleTimeTo(mContext, c);
        mSharedPreferences.setPreferences("is_upload_intervals_enabled", isUploadIntervalEnabled);
        // Reschedules alarms from the values just stored, so it must come after the writes above.
        ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);
        // When the named timeline service is not running, broadcasts a finished backup status so
        // the dashboard can show it.
        if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService"))
            handleDahsboardStatusfinally(mContext);
    }

    public void onNegativeActionClicked() {
    }

    /**
     * Keeps the flag, checkbox, both time buttons and the overlay in step; the overlay is visible
     * while the time controls are disabled.
     */
    private void handleBetweenView(boolean isEnabled) {
        isUploadIntervalEnabled = isEnabled;
        cbBetween.setChecked(isEnabled);
        txtFrom.setEnabled(isEnabled);
        txtTo.setEnabled(isEnabled);
        hoover.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    private void handleScheduleTimeView() {
        // Chooses the pattern from the device's 24-hour setting, so 14:05 shows as "02:05 PM" or
        // as "14:05".
        String sFormat = "hh:mm a";
        if (GSUtilities.is24HourFormat(mContext)) {
            sFormat = "HH:mm";
        }
        DateFormat dFormat = new SimpleDateFormat(sFormat);
        String sFrom = dFormat.format(new Date(scheduleTimeFrom));
        String sTo = dFormat.format(new Date(scheduleTimeTo));
        txtFrom.setText(sFrom);
        txtTo.setText(sTo);
    }

    public void onClick(View v) {
        Calendar c;
        switch (v.getId()) {
            case R.id.txtFrom:
                c = Calendar.getInstance();
                c.setTimeInMillis(scheduleTimeFrom);
                // Opens the picker at the current hour and minute; the boolean tells the listener
                // which field to update.
                showTimePickerDialog(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
                break;
            case R.id.txtTo:
                c = Calendar.getInstance();
                c.setTimeInMillis(scheduleTimeTo);
                showTimePickerDialog(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
                break;
        }
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbBetween:
                handleBetweenView(isChecked);
                break;
        }
    }

    private void showTimePickerDialog(int hour, int min, final boolean isSetFrom) {
        TimePickerDialog timePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The picked time lands on today's date; only its hour and minute matter to
                // isValidTime and to the display.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                if (isSetFrom) {
                    // Rejects a From time equal to To, e.g. 08:30 and 08:30, with a toast and
                    // leaves the field unchanged.
                    if (!isValidTime(c.getTimeInMillis(), scheduleTimeTo)) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }
                    scheduleTimeFrom = c.getTimeInMillis();
                } else {
                    if (!isValidTime(c.getTimeInMillis(), scheduleTimeFrom)) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }
                    scheduleTimeTo = c.getTimeInMillis();
                }
                handleScheduleTimeView();
            }
        }, hour, min, GSUtilities.is24HourFormat(mContext));
        timePicker.show();
    }

    /**
     * Compares clock time only and ignores the date, so 08:30 today and 08:30 tomorrow count as
     * equal and this returns false.
     */
    private boolean isValidTime(long time1, long time2) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time1);
        int hour1 = c.get(Calendar.HOUR_OF_DAY);
        int min1 = c.get(Calendar.MINUTE);
        c.setTimeInMillis(time2);
        int hour2 = c.get(Calendar.HOUR_OF_DAY);
        int min2 = c.get(Calendar.MINUTE);
        return !(hour1 == hour2 && min1 == min2);
    }

    /**
     * Sends the finished-backup status through the dialog's own context.
     */
    public void handleDahsboardStatusfinally(Context context) {
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH);
    }
}
