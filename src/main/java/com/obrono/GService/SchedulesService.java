/*
 * A started service that registers a repeating wake-up alarm which broadcasts to AlarmReceiver.
 * Each start goes through onStartCommand to handleStart, which acts only while the stored backup
 * time is still zero. The first time, it stores the current time as the backup time and sets the
 * alarm from it, so later starts leave the alarm untouched. START_STICKY asks the system to
 * restart the service if it is killed.
 */
package com.obrono.GService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;

import java.util.Calendar;
import java.util.Date;

public class SchedulesService extends Service {
	private AlarmManager amSchedules;
	private G9SharedPreferences oSharedPreferences;
	G9Log oG9Log = null;

	@Override
	public void onCreate() {
		oSharedPreferences = new G9SharedPreferences(this);
		oG9Log = new G9Log();
		oG9Log.PrepareLogSession(SchedulesService.class);		
		oG9Log.Log("SchedulesService :: onCreate");				
	}

	@Override
	public void onDestroy() {
		oG9Log.Log("SchedulesService :: onDestroy");		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int nStartId) {
		oG9Log.Log("SchedulesService :: onStartCommand of StartId " + String.valueOf(nStartId));
		handleStart(intent, nStartId);
		return START_STICKY;
	}

	/**
	 * The zero default marks "never scheduled", so a stored time of exactly zero would also be
	 * treated as unscheduled.
	 */
	void handleStart(Intent intent, int nStartId) {
		// Schedule the alarm only once, starting from the current time
		if(oSharedPreferences.GetLongPreferences(G9Constant.BACKUP_TIME, 0)==0){	
			Date dCurrentDate = new Date();
			oSharedPreferences.SetLongPreferences(G9Constant.BACKUP_TIME, dCurrentDate.getTime());
			vSetRepeatingAlarm(dCurrentDate);
		}	
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void vSetRepeatingAlarm(Date dScheduleTime) {
		amSchedules = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, AlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for AlarmReceiver, so
		// calling this again replaces the earlier alarm rather than adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// The first trigger is today at the hour and minute of the given time, with seconds set to
		// zero; milliseconds keep the current clock value.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, dScheduleTime.getHours());
		cal.set(Calendar.MINUTE, dScheduleTime.getMinutes());
		cal.set(Calendar.SECOND, 0);
		
		long firstTime = cal.getTimeInMillis();
		int ScheduleDays=oSharedPreferences.GetIntPreferences(G9Constant.SCHEDULEDAYS, 1);
		// The interval is the number of days times the milliseconds in a day; for example 3 days
		// gives 259200000. The multiplier is a long, so large day counts do not overflow int. An
		// unset preference means daily.
		long ScheduleInterval=86400000L*ScheduleDays;
		amSchedules.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
				 ScheduleInterval, pendingIntent);
	}
}
