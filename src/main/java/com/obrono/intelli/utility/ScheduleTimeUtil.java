/*
 * Arms and cancels AlarmManager broadcasts to AlarmReceiver for the backup schedule, the
 * auto-upload reminder and other alarm types, and computes when the next backup should fire from a
 * stored time of day and a set of repeat weekdays. Each alarm type uses its enum ordinal as the
 * PendingIntent request code. A cancel builds a PendingIntent with the same receiver class and
 * code, and because PendingIntent matching ignores extras, that finds the armed alarm.
 * resetScheduleAlarmsIfNeeded always re-arms the reminder and, when auto upload is on, also
 * replaces the backup alarm using getNextScheduleTime and getNextRepeatDayInterval.
 */
package com.obrono.intelli.utility;

import com.obrono.Utility.G9Log;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.obrono.intelli.entities.ScheduleTime;
import com.obrono.intelli.enumerations.Enumeration;
import com.obrono.intelli.services.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ScheduleTimeUtil {
    /**
     * The intent carries no extras. It still matches the one setAlarm arms, because only the
     * receiver class and the BackupSchedule request code are compared.
     */
    public static void cancelScheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent;

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupSchedule.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupSchedule.ordinal(), intent, 0);
        }

        alarmManager.cancel(alarmIntent);
        // Cancelling the PendingIntent as well as the alarm makes that PendingIntent invalid for
        // any later use.
        alarmIntent.cancel();
    }

    /**
     * On the first call, when the stored date is 0, this records the reminder baseline. The
     * reminder then fires exactly one day from now.
     */
    public static void setDailyAlarm(Context context) {
        if (SharedPrefUtil.getLastServiceNotificationShownDate(context) == 0) {
            SharedPrefUtil.setIsServiceNotificationShownBefore(context, false);
            SharedPrefUtil.setLastServiceNotificationShownDate(context, System.currentTimeMillis());
        }
        // 24 × 60 × 60 × 1000 = 86,400,000 ms. The L suffix makes the whole product a long.
        long interval = 24L * 60 * 60 * 1000;
        long startTime = System.currentTimeMillis() + interval;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.AutoUploadReminder.ordinal());
        G9Log.getInstance(context, ScheduleTimeUtil.class).Log("AlarmReceiver: create intent: " + startTime);
        PendingIntent dailyIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with this
        // intent's extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dailyIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.AutoUploadReminder.ordinal(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            dailyIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.AutoUploadReminder.ordinal(), intent,
                    0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // On Android 12 and later the alarm is exact and also fires in idle mode. Before that, set
        // lets the system delay or batch it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, startTime, dailyIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, dailyIntent);
        }
    }

    /**
     * Fires one day after the given base time instead of after now. For example, st = 1,000 fires
     * at 86,401,000. It always uses the inexact set call.
     */
    public static void setDailyAlarm(Context context, Enumeration.AlarmType alarmType, long st) {
        if (SharedPrefUtil.getLastServiceNotificationShownDate(context) == 0) {
            SharedPrefUtil.setIsServiceNotificationShownBefore(context, false);
            SharedPrefUtil.setLastServiceNotificationShownDate(context, System.currentTimeMillis());
        }
        long interval = 24L * 60 * 60 * 1000;
        long startTime = st + interval;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("AlarmType", alarmType.ordinal());

        PendingIntent dailyIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dailyIntent = PendingIntent.getBroadcast(context, alarmType.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            dailyIntent = PendingIntent.getBroadcast(context, alarmType.ordinal(), intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, dailyIntent);
    }

    /**
     * Fires once at st + interval, with the alarm type and notificationType passed as extras in a
     * Bundle.
     */
    public static void setSpecialOfferAlarm(Context context, Enumeration.AlarmType alarmType, long st, long interval, String notificationType) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        Bundle intentBundle = new Bundle();
        intentBundle.putInt("AlarmType", alarmType.ordinal());
        intentBundle.putString("notificationType", notificationType);
        intent.putExtras(intentBundle);
        PendingIntent dailyIntent = PendingIntent.getBroadcast(context, alarmType.ordinal(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, st + interval, dailyIntent);
    }

    /**
     * Matches the reminder armed by setDailyAlarm(Context) through the AutoUploadReminder request
     * code.
     */
    public static void cancelDailyAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(
                    context, Enumeration.AlarmType.AutoUploadReminder.ordinal(), alarm, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(
                    context, Enumeration.AlarmType.AutoUploadReminder.ordinal(), alarm, 0);
        }
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    /**
     * Cancels the alarm armed under this type's ordinal, such as one from setDailyAlarm or
     * setSpecialOfferAlarm with the same type.
     */
    public static void cancelDailyAlarm(Context context, Enumeration.AlarmType alarmType) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = new Intent(context, AlarmReceiver.class);
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(context, alarmType.ordinal(), alarm, PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context, alarmType.ordinal(), alarm, 0);
        }
        alarmManager.cancel(alarmIntent);
        alarmIntent.cancel();
    }

    /**
     * With auto upload off, only the reminder is re-armed. Any backup schedule alarm is neither
     * cancelled nor re-armed here.
     */
    public static void resetScheduleAlarmsIfNeeded(Context context) {
        if (BackupControlUtil.isAutoUploadEnabled(context) == false) {
            cancelDailyAlarm(context);
            setDailyAlarm(context);
            return;
        }
        cancelScheduleAlarms(context);
        setScheduleAlarms(context);
        cancelDailyAlarm(context);
        setDailyAlarm(context);
    }

    /**
     * In charging mode, an alarm is armed only when the upload interval is enabled, at the next
     * occurrence of the schedule time. Otherwise the alarm fires on the next repeat day.
     */
    private static void setScheduleAlarms(Context context) {
        if (BackupControlUtil.getAutoUploadStatus(context) == Enumeration.AutoUploadStatus.On_Charging) {

            if (BackupControlUtil.isUploadIntervalEnabled(context))
                setAlarm(context, getNextScheduleTime(context, 0));
            return;
        }
        setAlarm(context, getNextScheduleTime(context, getNextRepeatDayInterval(context)));
    }

    /**
     * After arming, the resume-backup flag is cleared.
     */
    private static void setAlarm(Context context, long startTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.BackupSchedule.ordinal());
        PendingIntent alarmIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupSchedule.ordinal(), intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            alarmIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupSchedule.ordinal(), intent, 0);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime, alarmIntent);
        SharedPrefUtil.setResumeBackupStatus(context, false);
    }

    /**
     * @return milliseconds until the next scheduled repeat day
     */
    public static long getNextRepeatDayInterval(Context context) {
        // Weekdays are numbered 0 (Sunday) to 6, because Calendar's DAY_OF_WEEK starts at Sunday =
        // 1. Today counts only if it is a repeat day and the stored time compares greater than a
        // newly built ScheduleTime.
        ArrayList<Integer> repeatDays = getScheduleRepeatDaysOrdinals(context);
        boolean isEverydayRepeat = isEverydayRepeat(repeatDays);
        // Starting at 0 instead of -1 matters only when every day repeats and today is 6. The loop
        // then finds no later day, the wrap-around is skipped, and 0 days is returned.
        int nextDay = isEverydayRepeat ? 0 : -1;
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        boolean startAtToday = repeatDays.contains(today) && getScheduleTime(context).compareTo(new ScheduleTime()) == 1;
        if (!startAtToday) {
            for (Integer i : repeatDays) {
                // The list is sorted, so the first day greater than today is the nearest. For
                // example, days [1, 3] with today 2 give 1 day.
                if (i > today) {
                    nextDay = i - today;
                    break;
                }
            }
            if (nextDay == -1) {
                // Wraps into next week using the smallest repeat day. For example, days [1, 3]
                // with today 4 give (7 − 4) + 1 = 4 days, or 345,600,000 ms. At least one repeat
                // day is required.
                nextDay = (7 - today) + repeatDays.get(0);
            }
        } else {
            nextDay = 0;
        }
        return nextDay * ((long) 24 * 60 * 60 * 1000);
    }

    public static void setScheduleTime(Context context, ScheduleTime time) {
        SharedPrefUtil.setAutoBackupScheduleTime(context, time.toString());
    }

    /**
     * Defaults to 00:00 when no time is stored.
     */
    public static ScheduleTime getScheduleTime(Context context) {
        String val = SharedPrefUtil.getAutoBackupScheduleTime(context);
        if (AppUtil.isNullOrEmpty(val)) {
            return new ScheduleTime(0, 0);
        }
        ScheduleTime t = new ScheduleTime();
        t.convertToTime(val);
        return t;
    }

    public static void setScheduleTimeTo(Context context, ScheduleTime time) {
        SharedPrefUtil.setAutoBackupScheduleEndTime(context, time.toString());
    }

    /**
     * Defaults to 06:00 when no end time is stored.
     */
    public static ScheduleTime getScheduleTimeTo(Context context) {
        String val = SharedPrefUtil.getAutoBackupScheduleEndTime(context);
        if (AppUtil.isNullOrEmpty(val)) {
            return new ScheduleTime(6, 0);
        }
        ScheduleTime t = new ScheduleTime();
        t.convertToTime(val);
        return t;
    }

    /**
     * Takes today's date at the scheduled hour and minute with seconds set to 0, then adds the
     * interval. Only an interval of 0 is pushed to tomorrow when that time has passed. For
     * example, with a 02:00 schedule at 10:00 and interval 0, the result is tomorrow at 02:00. A
     * non-zero interval is always added to today's scheduled time.
     */
    public static long getNextScheduleTime(Context context, long interval) {
        ScheduleTime scheduleTime = getScheduleTime(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, scheduleTime.getHour());
        calendar.set(Calendar.MINUTE, scheduleTime.getMin());
        calendar.set(Calendar.SECOND, 0);
        long today = calendar.getTimeInMillis();
        long now = System.currentTimeMillis();
        if (interval == 0 && now > today) {
            interval = interval + ((long) 24 * 60 * 60 * 1000);
        }
        return today + interval;
    }

    public static ArrayList<Integer> getScheduleRepeatDaysOrdinals(Context context) {
        // The list from preferences is sorted in place in ascending order.
        // getNextRepeatDayInterval depends on this order to find the nearest later day and the
        // smallest day.
        ArrayList<Integer> repeatDays = SharedPrefUtil.getBackupDaysListOrdinals(context);
        Collections.sort(repeatDays, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                if (a < b) {
                    return -1;
                }
                if (a > b) {
                    return 1;
                }
                return 0;
            }
        });
        return repeatDays;
    }

    /**
     * Checks only that there are exactly seven entries, not what the values are.
     */
    public static boolean isEverydayRepeat(ArrayList<Integer> value) {
        if (value == null || value.size() != 7) {
            return false;
        }
        return true;
    }

    public static boolean isNoneDaysRepeat(ArrayList<Integer> value) {
        return (value == null || value.isEmpty());
    }

}
