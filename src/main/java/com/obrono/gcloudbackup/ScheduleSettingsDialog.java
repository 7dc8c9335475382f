/*
 * Shows a dialog for editing the upload schedule: the time of day, the weekdays it repeats on, and
 * the minimum battery level. The constructor loads the saved values into fields, and build()
 * registers this object as the layout's build-done callback and as the action callback. Each value
 * label opens a small sub-dialog that changes only the matching field in memory. The Save action
 * then writes all fields, resets the alarms, may restart or stop the backup service, and tells the
 * listener. Cancel only tells the listener, so the edits are dropped.
 */
package com.obrono.gcloudbackup;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.MaterialDialog.MaterialDialogBuildDone;
import com.obrono.UI.Dialog.MaterialDialog.MaterialDialogCallBack;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration.UploadRepeatDays;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.customview.CustomTimePicker;
import com.rey.material.app.Dialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ScheduleSettingsDialog extends MaterialDialog implements OnClickListener, MaterialDialogBuildDone, MaterialDialogCallBack
{
    private BaseActivity mContext;
    private TextView txtAtFixed;
    private TextView txtAt;
    private TextView txtRepeatDaysFixed;
    private TextView txtRepeatDays;
    private TextView txtBatteryLevelFixed;
    private TextView txtBatteryLevel;
    
    /**
     * Holds a full millisecond time, but only its hour and minute are displayed or saved; the date
     * part is ignored.
     */
    private long scheduleTimeAt;    
    
    private ArrayList<UploadRepeatDays> selected_days;
    private int minBatteryLevel;        
    /**
     * Set by the battery sub-dialog when a backup is running, and read when saving so the service
     * restarts after the new level is stored.
     */
    private boolean restartServiceOnSave;
    
    private ScheduleSettingsDialogCallback mListener;
    
    public ScheduleSettingsDialog(BaseActivity context, ScheduleSettingsDialogCallback listener){
        super(context);
        mContext = context;
        
        // The saved values are loaded here so the dialog opens showing the current settings, and
        // Cancel leaves storage untouched.
        scheduleTimeAt = ScheduleTimeUtil.getScheduleTimeAt(mContext);
        selected_days = ScheduleTimeUtil.getScheduleRepeatDays(mContext);
        minBatteryLevel = GSUtilities.iGetMinimumBatteryLevel(mContext);
        
        mListener = listener;
    }
    
    @Override
    public MaterialDialog build() {
        setTitle(R.string.set_upload_schedule_text);
        // Passing this makes onMaterialDialogBuildDone run once the layout exists; view lookups
        // cannot happen earlier.
        setCustomView(R.layout.upload_schedule_settings_layout, this);
        setPositiveAction(R.string.general_save);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        super.build();
        
        return this;
    }
    
    @Override
    public void onMaterialDialogBuildDone(Dialog dialog)
    {
        // The labels only exist after build has inflated the custom layout, so they are looked up
        // here and not in the constructor.
        txtAtFixed= (TextView)findViewById(R.id.txtAtFixed);
        txtAt= (TextView)findViewById(R.id.txtAt);
        txtRepeatDaysFixed= (TextView)findViewById(R.id.txtRepeatDaysFixed);
        txtRepeatDays= (TextView)findViewById(R.id.txtRepeatDays);        
        txtBatteryLevelFixed= (TextView)findViewById(R.id.txtBatteryLevelFixed);
        txtBatteryLevel= (TextView)findViewById(R.id.txtBatteryLevel);
        
        mContext.mUtility.handleTextSize(mContext, 15, txtAtFixed, txtRepeatDaysFixed, txtBatteryLevelFixed);
        mContext.mUtility.handleTextSize(mContext, 14, txtAt, txtRepeatDays, txtBatteryLevel);
        mContext.mUtility.setGravity(Gravity.START, txtAtFixed, txtRepeatDaysFixed, txtBatteryLevelFixed, txtAt, txtRepeatDays, txtBatteryLevel);
        
        txtAt.setOnClickListener(this);
        txtRepeatDays.setOnClickListener(this);
        txtBatteryLevel.setOnClickListener(this);
        
        // Fills the three value labels from the fields loaded in the constructor.
        updateChargingView();
        handleScheduleTimeView();
        handleScheduleRepeatView();
    }
    
    @Override
    public void onPositiveActionClicked() {
        //Save SharedPref for On pluggin
        mContext.mSharedPreferences.setPreferences("upload_when_charging", false);
        
        //Save Schedule DaysRepeat                
        ScheduleTimeUtil.setScheduleRepeatDays(mContext, selected_days);
        
        //Save Battery Percentage
        mContext.mSharedPreferences.setPreferences("MinimumBatteryLevel", minBatteryLevel);
        
        //Save ScheduleTime
        Calendar c = Calendar.getInstance();
        // Only the hour and minute go to storage, so a value from any date that reads 21:30 is
        // saved as 21 and 30.
        c.setTimeInMillis(scheduleTimeAt);
        ScheduleTimeUtil.setScheduleTimeAt(mContext, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        
        // Placed after every value is stored, so the alarms are set up from the new settings.
        ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);

        // A running backup is restarted only now, so it reads the saved battery level.
        if (restartServiceOnSave && BackupServiceUtil.isBackupRunning(mContext)) {
            BackupServiceUtil.startTimelineService(mContext);
        }

        if(mListener!=null)
            mListener.onSaveSchedule();
        
        // The service is found by its class name string. If it is not running, only the dashboard
        // status is refreshed. If it is running and plug-in backup is not allowed, it is stopped
        // and a BACKUP_FINISH status is broadcast.
        if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.TimelineService")){
            mContext.mUtility.handleDahsboardStatusfinally(mContext);
        } else if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)){
            BackupServiceUtil.stopTimelineService(mContext);
            UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH);
        }
    }
    
    @Override
    public void onNegativeActionClicked() {
        if(mListener!=null)
            mListener.onCancelSchedule();
    }
    
    private void updateChargingView()
    {
        txtBatteryLevel.setText(mContext.getString(R.string.upload_settings_battery_level_text, minBatteryLevel));
    }
    
    private void handleScheduleTimeView()
    {
        // In 12-hour mode a 21:30 time shows as "09:30 PM", with the AM/PM marker from the default
        // locale. In 24-hour mode it shows as "21:30".
        String format = "hh:mm a";
        if(GSUtilities.is24HourFormat(mContext))
            format = "HH:mm";
        
        DateFormat dFormat = new SimpleDateFormat(format);
        String sAt = dFormat.format(new Date(scheduleTimeAt));
        txtAt.setText(sAt);
    }
    
    private void handleScheduleRepeatView()
    {
        String strRepeatDays = "";
        
        // This is the same list object as the field, not a copy, so the text follows the field's
        // current order.
        ArrayList<UploadRepeatDays> days = selected_days;
        
        if(ScheduleTimeUtil.isNoneDaysRepeat(days))
            strRepeatDays = mContext.getString(R.string.general_none);
        else if(ScheduleTimeUtil.isEverydayRepeat(days))
            strRepeatDays = mContext.getString(R.string.Everyday_text);
        else{
            // Each day gets its name plus ", ". For two days the result is "A, B, " before the
            // trim below.
            String separate = ", ";
            for (UploadRepeatDays day : days) {
                strRepeatDays += UploadRepeatDays.toString(day, mContext) + separate;
            }
            // The last separator is always the trailing one added after the final day. The check
            // stops substring from failing when the loop added nothing.
            if(strRepeatDays.lastIndexOf(separate)!=-1)
                strRepeatDays = strRepeatDays.substring(0, strRepeatDays.lastIndexOf(separate));
        }
        
        txtRepeatDays.setText(strRepeatDays);
    }
    
    /**
     * A working copy for the repeat sub-dialog, which the adapter also reads when drawing rows.
     * Taps change only this copy, so closing without OK keeps selected_days as it was.
     */
    private ArrayList<UploadRepeatDays> selected_days_temp;
    private CustomAdapter adapter_repeat;
    private ListView listView;
    
    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
        case R.id.txtAt:
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(scheduleTimeAt);   
            // The picker starts at the hour and minute currently held in memory, not the saved
            // ones.
            showTimePickerDialog(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            break;
        case R.id.txtRepeatDays:
            showScheduleRepeatDialog();
            break;
        case R.id.txtBatteryLevel:
            showBatteryPercentageDialog();
            break;
        }
    }
    
    private void showTimePickerDialog(int hour, int min)
    {
        int padding = mContext.mUtility.convertValue(8);
        final CustomTimePicker timePicker = new CustomTimePicker(mContext);
        timePicker.setPadding(padding, padding, padding, padding);
        timePicker.setIs24HourView(GSUtilities.is24HourFormat(mContext));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(min);
        
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.general_at);
        
        dialog.setContentView(timePicker);
        
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Calendar starts at the current moment, and only the hour and minute are
                // replaced. The leftover date and seconds do not matter, because saving reads only
                // the hour and minute.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                
                scheduleTimeAt = c.getTimeInMillis();
                
                handleScheduleTimeView();
                
                dialog.dismiss();
            }
        });
        
        dialog.show();
    }
    
    private void showScheduleRepeatDialog()
    {
        // A new copy is made each time the dialog opens, so taps left from an earlier dialog
        // closed without OK are thrown away.
        selected_days_temp = new ArrayList<UploadRepeatDays>(selected_days);
        
        adapter_repeat = new CustomAdapter();
        listView = (ListView)mContext.inflater.inflate(R.layout.listview_layout, null);
        listView.setAdapter(adapter_repeat);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UploadRepeatDays tag = adapter_repeat.getItem(position);
                
                boolean isSelected = selected_days_temp.contains(tag);
                
                // At least one day always stays selected
                if(!isSelected)
                    selected_days_temp.add(tag);
                else{
                    // When this is the only selected day, the tap does nothing and its checkbox
                    // stays checked.
                    if(selected_days_temp.size()>1)
                        selected_days_temp.remove(tag);
                }
                
                // Rows take their checked state from selected_days_temp, so a redraw is needed for
                // the checkbox to follow the tap.
                adapter_repeat.notifyDataSetChanged();
            }
        });     
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.general_repeat);
        
        dialog.setContentView(listView);
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is taken so that a later repeat dialog, working on a new temp list,
                // cannot change the confirmed selection.
                selected_days = new ArrayList<UploadRepeatDays>(selected_days_temp);
                
                handleScheduleRepeatView();
                dialog.dismiss();
            }
        });
        dialog.show();                                                      
    }
    
    /**
     * Lists the seven weekdays, starting with Sunday. The two lists are parallel: the label at an
     * index names the enum value at that same index.
     */
    private class CustomAdapter extends BaseAdapter{
        
        private ArrayList<String> days_list;
        private ArrayList<UploadRepeatDays> tags_list;
        
        public CustomAdapter()
        {
            String[] days = {
                    mContext.getString(R.string.general_day_sunday), 
                    mContext.getString(R.string.general_day_monday), 
                    mContext.getString(R.string.general_day_tuesday), 
                    mContext.getString(R.string.general_day_wednesday), 
                    mContext.getString(R.string.general_day_thursday), 
                    mContext.getString(R.string.general_day_friday), 
                    mContext.getString(R.string.general_day_saturday)
                    };
            
            UploadRepeatDays[] tags = {
                    UploadRepeatDays.SUN, 
                    UploadRepeatDays.MON, 
                    UploadRepeatDays.TUE, 
                    UploadRepeatDays.WED, 
                    UploadRepeatDays.THU, 
                    UploadRepeatDays.FRI, 
                    UploadRepeatDays.SAT
                    };
            
            days_list = new ArrayList<String>(Arrays.asList(days));
            tags_list = new ArrayList<UploadRepeatDays>(Arrays.asList(tags));
        }
        
        @Override
        public int getCount() {
            return days_list.size();
        }
        
        @Override
        public UploadRepeatDays getItem(int position) {
            return tags_list.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            UploadRepeatDays tag;
            
            // Recycled rows reuse the cached holder, so inflating, view lookup and text sizing
            // happen once per row view.
            if(convertView == null){
                convertView = mContext.inflater.inflate(R.layout.schedule_repeat_row_layout, parent, false);
                holder = new ViewHolder();
                holder.txtDay = (TextView)convertView.findViewById(R.id.txtDay);
                holder.cbCheck = (CheckBox)convertView.findViewById(R.id.cbCheck);
                
                mContext.mUtility.handleTextSize(mContext, 15, holder.txtDay);
                
                convertView.setTag(holder);
            }else
                holder = (ViewHolder)convertView.getTag();
            
            tag = getItem(position);
            
            holder.txtDay.setText(days_list.get(position));
            
            // The checkbox is set from the working list on every bind, so a recycled row never
            // keeps the checked state of the day it showed before.
            boolean isSelected = selected_days_temp.contains(tag);
            holder.cbCheck.setChecked(isSelected);
            
            return convertView;
        }
        
        private class ViewHolder{
            TextView txtDay;
            CheckBox cbCheck;            
        }
    }
    
    private void showBatteryPercentageDialog()
    {
        // The range comes from resources. Stored levels map onto seek bar steps through Min and
        // integer division by 5.
        final int Min = mContext.getResources().getInteger(R.integer.BatteryLevelMin);
        final int Max = mContext.getResources().getInteger(R.integer.BatteryLevelMax);
        
        View view = mContext.inflater.inflate(R.layout.settings_batterylevelpicker, null);
        
        TextView txtText1= (TextView)view.findViewById(R.id.txtText1);
        final TextView tvPercent= (TextView)view.findViewById(R.id.tvPercent);
        final SeekBar seek= (SeekBar)view.findViewById(R.id.seek);
        
        mContext.mUtility.handleTextSize(mContext, 15, txtText1, tvPercent);
        
        int batteryLevel = minBatteryLevel;
        tvPercent.setText(batteryLevel + "%");

        // Each seek bar step is 5 percent
        seek.setMax((Max - Min)/5);
        // Integer division rounds down to a step. For example, with Min 20 a level of 37 gives
        // progress 3. The label still reads 37% until the bar moves, and moving it snaps the label
        // to a multiple of 5 from Min.
        seek.setProgress((batteryLevel - Min)/5);
        seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {              
                // This reverses the step mapping: progress 3 with Min 20 gives 3*5+20 = 35.
                final int Percent = progress*5 + Min;                   
                tvPercent.setText(Percent + "%");
            }
        });
                
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(R.string.change_battery_level_text);
        
        dialog.setContentView(view);
        
        dialog.positiveAction(getString(R.string.general_OK));
        dialog.positiveActionClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The level is read back from the label, not from the seek bar. If the bar was
                // never moved, the original value, such as 37, is kept unrounded.
                int Percent = Integer.valueOf(tvPercent.getText().toString().replace("%", ""));                
                minBatteryLevel = Percent;
                
                // A running backup is not restarted here. The restart waits until Save, after the
                // level is stored; otherwise the dashboard status is refreshed now.
                if (BackupServiceUtil.isBackupRunning(mContext)) {
                    restartServiceOnSave = true;
                } else {
                    mContext.mUtility.handleDahsboardStatusfinally(mContext);
                }
                
                updateChargingView();                
                dialog.dismiss();
            }
        });
        dialog.show();          
    }
    
    /**
     * onSaveSchedule is called after all values are stored and after any service restart, but
     * before the final service-state check. onCancelSchedule is called only from the negative
     * action.
     */
    public interface ScheduleSettingsDialogCallback
    {
        public void onCancelSchedule();
        
        public void onSaveSchedule();
    }
}
