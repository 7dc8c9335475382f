/*
 * Schedules and cancels the backup upload alarms, a timeline scanner alarm and two repeating
 * alarms, all delivered to AlarmReceiver through AlarmManager. setScheduleAlarms reads the backup
 * settings to pick one upload mode, computes that mode's first trigger with the
 * getNextScheduleTime helpers, then arms the scanner one hour earlier. Each alarm's PendingIntent
 * uses an Enumeration.AlarmType ordinal as its request code, which is how the cancel methods find
 * it again. Schedule times are stored as full timestamps, but only their hour and minute are used,
 * placed on today's date when read.
 */
package com.obrono.Utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obrono.GService.AlarmReceiver;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class ScheduleTimeUtil {

    /**
     * Rebuilds a matching PendingIntent for each AlarmType request code and cancels its alarm; the
     * bare intent still matches ones created with the AlarmType extra because PendingIntent
     * matching ignores extras. Cancelling the PendingIntent itself as well makes later
     * FLAG_NO_CREATE lookups return null.
     */
    public static void cancelScheduleAlarms(Context mContext) {
        Intent oIntent;
        PendingIntent oPendingIntent;
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

        oIntent = new Intent(mContext, AlarmReceiver.class);
        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.BackupSchedulePre.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);
        oPendingIntent.cancel();

        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.BackupScheduleBetween.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);
        oPendingIntent.cancel();

        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.BackupScheduleAt.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);
        oPendingIntent.cancel();

        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.BackupScheduleDaily.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);

        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.TimelineScanner.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);
        oPendingIntent.cancel();
    }

    /**
     * Cancelling first clears the alarm of a mode that has since been switched off, because
     * setScheduleAlarms arms only the currently selected mode.
     */
    public static void setScheduleAlarmsAfterItCancelled(Context mContext) {
        cancelScheduleAlarms(mContext);
        setScheduleAlarms(mContext);
    }

    public static void setScheduleAlarms(Context mContext) {
        // With auto upload off nothing new is armed, and alarms already set are left as they are.
        if (!BackupSettingUtil.isAutoUploadEnabled(mContext)) {
            return;
        }

        // At most one mode is armed: charging with interval uses the From window, charging without
        // interval uses the daily time, otherwise the At time with repeat days if schedule upload
        // is on. With none chosen FirstSchedule stays 0 and the scanner is skipped.
        long FirstSchedule = 0;
        if (BackupSettingUtil.isUploadWhenChargingEnabled(mContext)) {
            if (BackupSettingUtil.isUploadIntervalEnabled(mContext)) {
                FirstSchedule = setAlarm(mContext, Enumeration.AlarmType.BackupScheduleBetween.ordinal());
            } else {
                FirstSchedule = setAlarm(mContext, Enumeration.AlarmType.BackupScheduleDaily.ordinal());
            }
        } else {
            if (BackupSettingUtil.isScheduleUploadEnabled(mContext)) {
                FirstSchedule = setAlarm(mContext, Enumeration.AlarmType.BackupScheduleAt.ordinal());
            }
        }
        setTimelineScannerAlarm(mContext, FirstSchedule);
    }

    /**
     * Arms the timeline scanner one hour before the first upload. Example: an upload at 23:00
     * gives a scan at 22:00 if that is still ahead; a FirstSchedule of 0 turns negative and is
     * skipped, as is any scan time already past.
     */
    private static void setTimelineScannerAlarm(Context mContext, long FirstSchedule) {
        FirstSchedule = FirstSchedule - 60 * 60 * 1000;
        if (FirstSchedule >= System.currentTimeMillis()) {
            Intent intent = new Intent(mContext, AlarmReceiver.class);
            intent.putExtra("AlarmType", Enumeration.AlarmType.TimelineScanner.ordinal());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.TimelineScanner.ordinal(), intent, 0);
            AlarmManager mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mAlarmMgr.set(AlarmManager.RTC_WAKEUP, FirstSchedule, pendingIntent);
        }
    }

    /**
     * Arms a one-shot alarm with set(), which replaces any alarm already held by the same
     * request-coded PendingIntent; nothing here re-arms it after it fires. Returns the trigger
     * time so the caller can place the scanner alarm.
     */
    private static long setAlarm(Context mContext, int AlarmType) {
        AlarmManager mAlarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra("AlarmType", AlarmType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, AlarmType, intent, 0);
        long FirstSchedule = 0;
        if (AlarmType == Enumeration.AlarmType.BackupScheduleBetween.ordinal()) {
            long interval = 24 * 60 * 60 * 1000;
            FirstSchedule = getNextScheduleTimeFrom(mContext, interval);
        } else if (AlarmType == Enumeration.AlarmType.BackupScheduleDaily.ordinal()) {
            long interval = 24 * 60 * 60 * 1000;
            FirstSchedule = getNextScheduleTimeDaily(mContext, interval);
        } else if (AlarmType == Enumeration.AlarmType.BackupScheduleAt.ordinal()) {

            ArrayList<Enumeration.UploadRepeatDays> mDaysList = getScheduleRepeatDays(mContext);
            getNextRepeatDayInterval(mDaysList);
            FirstSchedule = getNextScheduleTimeAt(mContext, mDaysList);
        }
        mAlarmMgr.set(AlarmManager.RTC_WAKEUP, FirstSchedule, pendingIntent);
        return FirstSchedule;
    }

    /**
     * getting the next from time schedule
     */
    public static long getNextScheduleTimeFrom(Context mContext, long interval) {
        Calendar cFrom = Calendar.getInstance();
        cFrom.setTimeInMillis(getScheduleTimeFrom(mContext));

        long FirstSchedule;
        long FromTime = cFrom.getTimeInMillis();
        Calendar cNow = Calendar.getInstance();

        // Example: From at 23:00 and now 22:10 gives today 23:00; now 23:00 or later gives
        // tomorrow 23:00 with a 24-hour interval.
        if (cNow.before(cFrom)) {
            FirstSchedule = FromTime;
        } else {
            FirstSchedule = FromTime + interval;
        }

        return FirstSchedule;

    }

    /**
     * getting the next daily schedule
     */
    public static long getNextScheduleTimeDaily(Context mContext, long interval) {
        Calendar cDaily = Calendar.getInstance();
        cDaily.setTimeInMillis(getScheduleTimeDaily(mContext));

        long FirstSchedule;
        long FromTime = cDaily.getTimeInMillis();
        Calendar cNow = Calendar.getInstance();
        // Same rule as getNextScheduleTimeFrom applied to the daily time; reading that time also
        // rewrites the stored daily value.
        if (cNow.before(cDaily)) {
            FirstSchedule = FromTime;
        } else {
            FirstSchedule = FromTime + interval;
        }

        return FirstSchedule;

    }

    /**
     * Treats a day's ordinal plus one as a Calendar.DAY_OF_WEEK value, so ordinal 0 matches SUNDAY
     * (1) and ordinal 6 matches SATURDAY (7).
     */
    private static boolean isRunToday(int day, ArrayList<Enumeration.UploadRepeatDays> days_list) {
        boolean isRunToday = false;
        for (Enumeration.UploadRepeatDays d : days_list) {
            int d_nodinal = d.ordinal() + 1;
            if (d_nodinal == day) {
                isRunToday = true;
                break;
            }
        }
        return isRunToday;
    }

    /**
     * getting the next schedule interval according repeat days
     */
    private static long getNextRepeatDayInterval(ArrayList<Enumeration.UploadRepeatDays> days_list) {

        // When every day repeats the gap is one day; otherwise the loop takes the first listed day
        // later in this week, which needs days_list sorted by ordinal as getScheduleRepeatDays
        // returns it.
        if (!isEverydayRepeat(days_list)) {
            int current_day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
            long interval = -1;
            for (Enumeration.UploadRepeatDays d : days_list) {
                int d_nodinal = d.ordinal() + 1;
                if (d_nodinal > current_day) {
                    interval = d_nodinal - current_day;
                    break;
                }

            }
            /*no repeat day left this week, wrap around to the first one next week*/
            if (interval == -1) {
                // Example: today Thursday (5), days Monday (2) and Wednesday (4): no later day, so
                // 2 + (7 - 5) = 4 days, landing on Monday. Needs a non-empty list.
                int day_ordinal = days_list.get(0).ordinal() + 1;
                int diffday = 7 - current_day;
                interval = day_ordinal + diffday;
            }
            // Days become milliseconds as fixed 24-hour days.
            interval = interval * 24 * 60 * 60 * 1000;
            return interval;
        } else {
            return 24 * 60 * 60 * 1000;
        }
    }

    /**
     * getting the next schedule time according "At"
     */
    public static long getNextScheduleTimeAt(Context mContext, ArrayList<Enumeration.UploadRepeatDays> days_list) {

        Calendar cAt = Calendar.getInstance();
        cAt.setTimeInMillis(getScheduleTimeAt(mContext));

        long FirstSchedule;
        long AtTime = cAt.getTimeInMillis();
        Calendar cNow = Calendar.getInstance();
        boolean isExits;
        int current_day = cNow.get(Calendar.DAY_OF_WEEK);
        isExits = ScheduleTimeUtil.isRunToday(current_day, days_list);

        // Fires today only when today is a repeat day and the At time is still ahead; otherwise
        // adds the gap to the next repeat day. Example: days Monday and Wednesday, At 23:00, now
        // Wednesday 23:30: 2 + (7 - 4) = 5 days, giving Monday 23:00.
        if (isExits && cNow.before(cAt)) {
            FirstSchedule = AtTime;
        } else {
            FirstSchedule = AtTime + getNextRepeatDayInterval(days_list);
        }

        return FirstSchedule;

    }

    /**
     * Default is 23:00 today. Only the stored hour and minute are kept and moved onto today's date
     * with seconds zeroed, so a value saved days ago still yields a time today.
     */
    public static long getScheduleTimeFrom(Context mContext) {
        Calendar c_default = Calendar.getInstance();
        c_default.set(Calendar.HOUR_OF_DAY, 23);
        c_default.set(Calendar.MINUTE, 0);
        long time = G9SharedPreferences.getInstance(mContext).getPreferences("schedule_time_from", c_default.getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }

    public static void setScheduleTimeFrom(Context mContext, Calendar c) {
        c.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(mContext).setPreferences("schedule_time_from", c.getTimeInMillis());
    }

    /**
     * Default is 07:00, read back the same way as the From time.
     */
    public static long getScheduleTimeTo(Context mContext) {
        Calendar c_default = Calendar.getInstance();
        c_default.set(Calendar.HOUR_OF_DAY, 7);
        c_default.set(Calendar.MINUTE, 0);
        long time = G9SharedPreferences.getInstance(mContext).getPreferences("schedule_time_to", c_default.getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        time = c.getTimeInMillis();
        // A To time earlier than From is pushed a day ahead so the window ends after it starts:
        // From 23:00 and To 07:00 give tomorrow 07:00.
        if (time < getScheduleTimeFrom(mContext)) {
            time += (24 * 60 * 60 * 1000);
        }
        return time;
    }

    public static void setScheduleTimeTo(Context mContext, Calendar c) {
        c.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(mContext).setPreferences("schedule_time_to", c.getTimeInMillis());
    }

    /**
     * Defaults to the current time of day.
     */
    public static long getScheduleTimeDaily(Context mContext) {
        Calendar c_default = Calendar.getInstance();
        long time = G9SharedPreferences.getInstance(mContext).getPreferences("schedule_time_daily", c_default.getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        /*move the stored hour and minute onto today's date*/
        c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        time = c.getTimeInMillis();
        // Each read writes the hour and minute back as today's timestamp, so reading also
        // refreshes the stored value.
        ScheduleTimeUtil.setScheduleTimeDaily(mContext, hour, min);
        return time;
    }

    /**
     * Stores the current hour and minute as the daily upload time.
     */
    public static void setScheduleTimeDaily(Context mContext) {
        Calendar c = Calendar.getInstance();
        setScheduleTimeDaily(mContext, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private static void setScheduleTimeDaily(Context mContext, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(mContext).setPreferences("schedule_time_daily", c.getTimeInMillis());
    }

    public static long getScheduleTimeAt(Context mContext) {
        Calendar c_default = Calendar.getInstance();
        c_default.set(Calendar.HOUR_OF_DAY, 23);
        c_default.set(Calendar.MINUTE, 0);
        long time = G9SharedPreferences.getInstance(mContext).getPreferences("schedule_time_at", c_default.getTimeInMillis());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis();
    }


    /**
     * Only hour and minute matter; getScheduleTimeAt reads back just those two fields.
     */
    public static void setScheduleTimeAt(Context mContext, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(mContext).setPreferences("schedule_time_at", c.getTimeInMillis());
    }


    /**
     * Maps each stored tag back through UploadRepeatDays.getDay; an empty selection is replaced by
     * all days, so no selection means every day.
     */
    public static ArrayList<Enumeration.UploadRepeatDays> getScheduleRepeatDays(Context mContext) {
        ArrayList<Enumeration.UploadRepeatDays> days_list = new ArrayList<>();
        ArrayList<String> r_set = G9SharedPreferences.getInstance
                (mContext).getPreferences("upload_repeat_days_list", new ArrayList<String>());
        for (String t : r_set) {
            days_list.add(Enumeration.UploadRepeatDays.getDay(t));
        }

        if (isNoneDaysRepeat(days_list)) {
            Enumeration.UploadRepeatDays[] allDays = Enumeration.UploadRepeatDays.values();
            days_list = new ArrayList<>(Arrays.asList(allDays));
        }

        // Sorted by ordinal, the order getNextRepeatDayInterval relies on to find the next day in
        // the week.
        Collections.sort(days_list, new Comparator<Enumeration.UploadRepeatDays>() {
            public int compare(Enumeration.UploadRepeatDays a, Enumeration.UploadRepeatDays b) {
                return a.ordinal() < b.ordinal() ? -1 : a.ordinal() > b.ordinal() ? 1 : 0;
            }
        });

        return days_list;
    }

    /**
     * Saves each day as its tag string, the form getScheduleRepeatDays reads back.
     */
    public static void setScheduleRepeatDays(Context mContext, ArrayList<Enumeration.UploadRepeatDays> Days) {
        ArrayList<String> r_set = new ArrayList<>();
        for (Enumeration.UploadRepeatDays d : Days) {
            r_set.add(Enumeration.UploadRepeatDays.getTAG(d));
        }
        G9SharedPreferences.getInstance(mContext).setPreferences("upload_repeat_days_list", r_set);
    }

    /**
     * Counts entries only: a list as long as UploadRepeatDays.values() counts as every day.
     */
    public static boolean isEverydayRepeat(ArrayList<Enumeration.UploadRepeatDays> days_list) {
        if (days_list != null && days_list.size() == Enumeration.UploadRepeatDays.values().length) return true;
        return false;
    }

    public static boolean isNoneDaysRepeat(ArrayList<Enumeration.UploadRepeatDays> days_list) {
        if (days_list == null || days_list.isEmpty()) return true;
        return false;
    }


    /**
     * Formats just the time of day in the device's time format: the next At time when schedule
     * upload is on, otherwise the next From window start.
     */
    public static String sGetScheduleRunningTimeOnly(Context mContext) {
        DateFormat TimeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        long ts = 0;
        if (BackupSettingUtil.isScheduleUploadEnabled(mContext)) {
            ts = ScheduleTimeUtil.getNextScheduleTimeAt(mContext, ScheduleTimeUtil.getScheduleRepeatDays(mContext));
        } else
            ts = ScheduleTimeUtil.getNextScheduleTimeFrom(mContext, 24 * 60 * 60 * 1000);

        if (ts == 0) {
            ts = new Date().getTime();
        }
        Date oDate = new Date(ts);
        return TimeFormat.format(oDate);
    }


    /**
     * Goes through all the Preferences and registers All the Needed Alarms
     */
    public static void RegisterAlarmsAndServices(Context mContext, boolean isBootComplete) {
        // After boot every alarm, including location and is-alive, is cancelled so the
        // FLAG_NO_CREATE checks in vSetLocationAlarm and vSetIsAliveAlarm find nothing and arm
        // them again; otherwise only the schedule alarms are reset and existing repeating ones are
        // kept.
        if (isBootComplete) {
            ScheduleTimeUtil.cancelAllAlarms(mContext);
            ScheduleTimeUtil.setScheduleAlarms(mContext);
        } else {
            ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);
        }
        boolean isPhotoChecked = SharedPrefUtil.isBackupPhoto(mContext);
        boolean isVideoChecked = SharedPrefUtil.isBackupVideo(mContext);
        InstantBackupManager oInstantManager = new InstantBackupManager(mContext);
        // The media observer runs while photo or video backup is on and is closed otherwise.
        if (isPhotoChecked || isVideoChecked) {
            oInstantManager.vInitiatePhotoesObserver(false);
        } else {
            oInstantManager.closePhotoesObserver();
        }
        ScheduleTimeUtil.vSetLocationAlarm(mContext);
        ScheduleTimeUtil.vSetIsAliveAlarm(mContext);
    }


    /**
     * REQUIRED TO REGISTER ALARMS IMMEDIATELY AFTER BOOT COMPLETED
     */
    public static void cancelAllAlarms(Context mContext) {
        ScheduleTimeUtil.cancelScheduleAlarms(mContext);
        Intent oIntent = new Intent(mContext, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent oPendingIntent;
        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);
        oPendingIntent.cancel();
        oPendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), oIntent, 0);
        alarmManager.cancel(oPendingIntent);
        oPendingIntent.cancel();
    }

    /**
     * Arms a repeating alarm every 4 hours, starting now, only when no GetLocationAlarm
     * PendingIntent exists; FLAG_NO_CREATE returns null then instead of creating one, so repeat
     * calls do not restart the cycle.
     */
    private static void vSetLocationAlarm(Context mContext) {
        long ScheduleInterval = 4 * 1000 * 60 * 60;
        long currentTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.GetLocationAlarm.ordinal());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, currentTime, ScheduleInterval, pendingIntent);
        }
    }

    /**
     * Same pattern as vSetLocationAlarm for IsAliveAlarm, repeating every 23 hours from now.
     */
    public static void vSetIsAliveAlarm(Context mContext) {
        long ScheduleInterval = 23 * 1000 * 60 * 60;
        long currentTime = System.currentTimeMillis();
        Intent intent = new Intent(mContext, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.IsAliveAlarm.ordinal());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), intent, PendingIntent.FLAG_NO_CREATE);

        if (pendingIntent == null) {
            pendingIntent = PendingIntent.getBroadcast(mContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

            AlarmManager alarmMgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, currentTime, ScheduleInterval, pendingIntent);
        }
    }
}
