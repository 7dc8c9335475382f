/*
 * Lets the user edit the automatic upload schedule: the time of day, the repeat weekdays and the
 * minimum battery level. The constructor loads the saved values into fields that serve as a
 * working copy. Once the dialog's layout is built, the three value labels are bound and made
 * clickable. Each label opens a sub-dialog (a system time picker, a checkbox list backed by the
 * inner adapter, or a seek bar) that writes back into those fields and refreshes its label.
 * Nothing is stored until the positive action, which saves every field, marks auto-upload as
 * scheduled and notifies the listener; cancel only notifies.
 */
package com.obrono.intelli.fragments;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.obrono.gcloudbackup.R;
import com.obrono.intelli.base.BaseFragmentActivity;
import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.enumerations.Enumeration.UploadRepeatDays;
import com.obrono.intelli.utility.AppDateAndTimeUtil;
import com.obrono.intelli.utility.AppResUtil;
import com.obrono.intelli.utility.AppUtil;
import com.obrono.intelli.utility.BackupControlUtil;
import com.obrono.intelli.utility.ScheduleTimeUtil;
import com.obrono.intelli.utility.SharedPrefUtil;
import com.rey.material.app.Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Serves as its own build-done listener and action callback, so the same object is passed to
 * setCustomView and setCallBack in build.
 */
public class ScheduleSettingsDialog extends MaterialDialog implements View.OnClickListener, MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

    private BaseFragmentActivity mContext;
    private TextView txtAt, txtRepeatDays, txtBatteryLevel;
    private CustomAdapter adapter_repeat;
    private TimePickerDialog timePicker;
    /**
     * Changed in place by the time picker and saved through ScheduleTimeUtil only when the
     * positive action runs.
     */
    private ScheduleTime scheduleTime;
    private ScheduleSettingsDialogCallback mListener;


    //Selected Temp Data
    private ArrayList<Integer> selected_daysOrdinals, selected_daysOrdinal_temp;
    /**
     * Percentage shown on txtBatteryLevel; it is changed only by the battery dialog's OK button
     * and stored on the positive action.
     */
    private int minBatteryLevel;

    /**
     * Reads the saved time, day ordinals and battery level once; the views do not exist yet, so
     * the labels are filled later in onMaterialDialogBuildDone.
     */
    public ScheduleSettingsDialog(BaseFragmentActivity context, ScheduleSettingsDialogCallback callback) {
        super(context);
        mContext = context;
        scheduleTime = ScheduleTimeUtil.getScheduleTime(context);
        selected_daysOrdinals = SharedPrefUtil.getBackupDaysListOrdinals(mContext);
        minBatteryLevel = BackupControlUtil.getMinimumBatteryLevel(mContext);
        mListener = callback;
    }

    @Override
    public MaterialDialog build() {
        this.setTitle(R.string.set_upload_schedule_text);
        this.setCustomView(R.layout.upload_schedule_settings_layout, this);
        this.setPositiveAction(R.string.general_save);
        this.setNegativeAction(R.string.general_Cancel);
        this.setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView txtAtFixed, txtRepeatDaysFixed, txtBatteryLevelFixed;

        txtAtFixed = (TextView) findViewById(R.id.txtAtFixed);
        txtAt = (TextView) findViewById(R.id.txtAt);
        txtRepeatDaysFixed = (TextView) findViewById(R.id.txtRepeatDaysFixed);
        txtRepeatDays = (TextView) findViewById(R.id.txtRepeatDays);
        txtBatteryLevelFixed = (TextView) findViewById(R.id.txtBatteryLevelFixed);
        txtBatteryLevel = (TextView) findViewById(R.id.txtBatteryLevel);

        AppUtil.setGravity(Gravity.START, txtAtFixed, txtRepeatDaysFixed, txtBatteryLevelFixed, txtAt, txtRepeatDays, txtBatteryLevel);

        txtAt.setOnClickListener(this);
        txtRepeatDays.setOnClickListener(this);
        txtBatteryLevel.setOnClickListener(this);

        updateChargingView();
        handleScheduleTimeView();
        handleScheduleRepeatView();
    }

    @Override
    public void onPositiveActionClicked() {
        SharedPrefUtil.setAutoUploadStatus(mContext, Enumeration.AutoUploadStatus.On_Schedule);
        SharedPrefUtil.setBackupDaysListOrdinals(mContext, selected_daysOrdinals);
        SharedPrefUtil.setMinimumBatteryLevel(mContext, minBatteryLevel);
        ScheduleTimeUtil.setScheduleTime(mContext, scheduleTime);
        ScheduleTimeUtil.resetScheduleAlarmsIfNeeded(mContext);

        if (mListener != null) {
            mListener.onSaveSchedule();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        if (mListener != null) {
            mListener.onCancelSchedule();
        }
    }

    private void updateChargingView() {
        txtBatteryLevel.setText(mContext.getString(R.string.upload_settings_battery_level_text, minBatteryLevel));
    }

    private void handleScheduleTimeView() {
        txtAt.setText(scheduleTime.getSimpleDateFormat(mContext));
    }

    /**
     * Builds the summary text: the "none" string, the "everyday" string, or the day names joined
     * by ", ". For example, ordinals [3, 1] are sorted to [1, 3], and the loop yields "name1,
     * name3, " before trimming.
     */
    private void handleScheduleRepeatView() {
        String txt = "";
        if (ScheduleTimeUtil.isNoneDaysRepeat(selected_daysOrdinals)) {
            txt = mContext.getString(R.string.general_none);
        } else if (ScheduleTimeUtil.isEverydayRepeat(selected_daysOrdinals)) {
            txt = mContext.getString(R.string.Everyday_text);
        } else {
            // Sorting changes selected_daysOrdinals itself, so the list saved later is also in
            // ascending order.
            Collections.sort(selected_daysOrdinals);
            for (int ordinal : selected_daysOrdinals) {
                txt += Enumeration.UploadRepeatDays.toString(mContext, ordinal) + ", ";
            }
            // Drops the trailing separator added by the last loop pass, so "A, B, " becomes "A,
            // B".
            if (txt.lastIndexOf(", ") != -1) {
                txt = txt.substring(0, txt.lastIndexOf(", "));
            }
        }
        txtRepeatDays.setText(txt);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case opens a picker seeded with the current
        // working value.
        switch (v.getId()) {
            case R.id.txtAt:
                showTimePickerDialog(scheduleTime.getHour(), scheduleTime.getMin());
                break;

            case R.id.txtRepeatDays:
                showScheduleRepeatDialog();
                break;

            case R.id.txtBatteryLevel:
                showBatteryPercentageDialog();
                break;

            default:
                break;
        }
    }

    private void showTimePickerDialog(int hour, int min) {

        timePicker = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                new ScheduleTime(hourOfDay, minute);
                // Copies the picked hour and minute into the shared scheduleTime, so the positive
                // action later saves them.
                scheduleTime.setHour(view.getCurrentHour());
                scheduleTime.setMin(view.getCurrentMinute());
                handleScheduleTimeView();
                timePicker.dismiss();
            }
        }, hour, min, AppDateAndTimeUtil.is24HourFormat(mContext));

        // A dialog's buttons are created only when it is shown, so the accent colour is applied
        // after show(); getButton called earlier would return null.
        timePicker.show();

        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                mContext.getResources().getColor(R.color.accent));
        timePicker.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                mContext.getResources().getColor(R.color.accent));

    }


    private void showScheduleRepeatDialog() {
        // Edits go to a copy, so closing the list without pressing OK leaves selected_daysOrdinals
        // unchanged.
        selected_daysOrdinal_temp = new ArrayList<Integer>(selected_daysOrdinals);
        adapter_repeat = new CustomAdapter();
        ListView listView = (ListView) mContext.getLayoutInflater().inflate(R.layout.listview_layout, null);
        listView.setAdapter(adapter_repeat);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UploadRepeatDays tag = adapter_repeat.getItem(position);
                // Toggles the tapped day. remove is given an Integer object so that it removes by
                // value; remove(int) would treat the ordinal as a list index.
                if (selected_daysOrdinal_temp.contains(tag.ordinal())) {
                    selected_daysOrdinal_temp.remove(new Integer(tag.ordinal()));
                } else {
                    selected_daysOrdinal_temp.add(tag.ordinal());
                }
                // Redraws the rows so that each checkbox reflects the updated temp list through
                // getView.
                adapter_repeat.notifyDataSetChanged();
            }
        });

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.general_repeat);
        dialog.setContentView(listView);
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK copies the temp selection back and refreshes the summary label.
                selected_daysOrdinals = new ArrayList<Integer>(selected_daysOrdinal_temp);
                handleScheduleRepeatView();
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    private void showBatteryPercentageDialog() {
        final int min = mContext.getResources().getInteger(R.integer.BatteryLevelMin);
        final int max = mContext.getResources().getInteger(R.integer.BatteryLevelMax);

        View contentView = mContext.getLayoutInflater().inflate(R.layout.settings_batterylevelpicker, null);
        TextView txtText1 = (TextView) contentView.findViewById(R.id.txtText1);
        final TextView tvPercent = (TextView) contentView.findViewById(R.id.tvPercent);
        SeekBar seek = (SeekBar) contentView.findViewById(R.id.seek);

        txtText1.setText(String.format(getString(R.string.battery_percent_dialog_text1), AppResUtil.getAppName(mContext)));

        tvPercent.setText(minBatteryLevel + "%");
        // The seek bar moves in steps of 5 percent starting at the minimum level
        seek.setMax((max - min) / 5);
        // Example: if min were 20 and max 100, the bar would have 16 steps, and a level of 35
        // gives progress (35 - 20) / 5 = 3. Integer division rounds an off-step level down, so 37
        // also maps to 3.
        seek.setProgress((minBatteryLevel - min) / 5);
        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps a step back to a percentage; with min 20, progress 4 gives 40.
                int percent = progress * 5 + min;
                tvPercent.setText(percent + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.change_battery_level_text);
        dialog.setContentView(contentView);
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the level back from the label text rather than from the seek bar, so the
                // label must hold only digits followed by "%" for the parse to succeed.
                int percent = Integer.valueOf(tvPercent.getText().toString().replace("%", ""));
                minBatteryLevel = percent;
                updateChargingView();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //************************************************************
    //************** ListView Adapter to display repeated days
    //************************************************************

    private class CustomAdapter extends BaseAdapter {
        /**
         * Parallel lists: entry i of days_list is the display label for entry i of tags_list, and
         * both run from Sunday to Saturday in the same order.
         */
        private ArrayList<String> days_list;
        private ArrayList<UploadRepeatDays> tags_list;

        public CustomAdapter() {
            String[] daysStringArr = {
                    mContext.getString(R.string.general_day_sunday),
                    mContext.getString(R.string.general_day_monday),
                    mContext.getString(R.string.general_day_tuesday),
                    mContext.getString(R.string.general_day_wednesday),
                    mContext.getString(R.string.general_day_thursday),
                    mContext.getString(R.string.general_day_friday),
                    mContext.getString(R.string.general_day_saturday)
            };
            UploadRepeatDays[] UploadRepeatDaysArr = {
                    UploadRepeatDays.SUN, UploadRepeatDays.MON, UploadRepeatDays.TUE,
                    UploadRepeatDays.WED, UploadRepeatDays.THU, UploadRepeatDays.FRI,
                    UploadRepeatDays.SAT
            };
            days_list = new ArrayList<String>(Arrays.asList(daysStringArr));
            tags_list = new ArrayList<UploadRepeatDays>(Arrays.asList(UploadRepeatDaysArr));
        }


        @Override
        public int getCount() {
            return days_list.size();
        }

        @Override
        public UploadRepeatDays getItem(int position) {
            // Returns the enum tag rather than the label, so that callers can use its ordinal as
            // the stored key.
            return tags_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            // Reuses a recycled row and its cached holder when one is given, and inflates and tags
            // a new row only when v is null.
            ViewHolder holder = null;
            if (v == null) {
                v = mContext.getLayoutInflater().inflate(R.layout.schedule_repeat_row_layout, parent, false);
                holder = new ViewHolder();
                holder.txtDay = (TextView) v.findViewById(R.id.txtDay);
                holder.cbCheck = (CheckBox) v.findViewById(R.id.cbCheck);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            UploadRepeatDays tag = getItem(position);

            holder.txtDay.setText(days_list.get(position));

            // The checked state comes from the temp list, so rows show toggles that have not yet
            // been confirmed with OK.
            boolean isChecked = selected_daysOrdinal_temp.contains(tag.ordinal());
            holder.cbCheck.setChecked(isChecked);
            return v;
        }

        private class ViewHolder {
            TextView txtDay;
            CheckBox cbCheck;
        }
    }


    //**********************
    //************** Callback Interface
    //**********************
    public interface ScheduleSettingsDialogCallback {
        /**
         * Invoked after the positive action has stored the schedule and reset the alarms.
         */
        public void onSaveSchedule();

        /**
         * Invoked when cancel is pressed; nothing has been stored at that point.
         */
        public void onCancelSchedule();
    }

}
