package com.obrono.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.obrono.GService.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The older versions' scheduled backup: the next run at the "At" time on the chosen week days. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTimeUtilTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void aPassedTimeMovesToTheNextChosenDayAndWrapsToNextWeek() {
        Context context = ApplicationProvider.getApplicationContext();
        Calendar now = Calendar.getInstance();
        // today's time has passed (this minute counts as passed: seconds are set to 0)
        ScheduleTimeUtil.setScheduleTimeAt(context, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        long at = ScheduleTimeUtil.getScheduleTimeAt(context) / 1000 * 1000;
        Enumeration.UploadRepeatDays today = Enumeration.UploadRepeatDays.values()[now.get(Calendar.DAY_OF_WEEK) - 1];

        ArrayList<Enumeration.UploadRepeatDays> days = new ArrayList<>();
        days.add(today);
        ScheduleTimeUtil.setScheduleRepeatDays(context, days);
        assertEquals(at + 7 * DAY, next(context));

        // the day after tomorrow (in this week or the next), together with today
        Enumeration.UploadRepeatDays later = Enumeration.UploadRepeatDays.values()[(today.ordinal() + 2) % 7];
        days.add(later);
        ScheduleTimeUtil.setScheduleRepeatDays(context, days);
        assertEquals(at + 2 * DAY, next(context));

        // nothing stored means every day: tomorrow
        ScheduleTimeUtil.setScheduleRepeatDays(context, new ArrayList<Enumeration.UploadRepeatDays>());
        assertEquals(at + DAY, next(context));
    }

    @Test
    public void aSavedScheduleSetsTheBackupAlarmAndTheScannerOneHourBefore() {
        Context context = ApplicationProvider.getApplicationContext();
        G9SharedPreferences.getNewInstance(context).setPreferences("upload_when_charging", false); // "At" schedule
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 3);
        ScheduleTimeUtil.setScheduleTimeAt(context, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        ScheduleTimeUtil.setScheduleRepeatDays(context, new ArrayList<Enumeration.UploadRepeatDays>());
        long backup = next(context);

        ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(context);

        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        assertEquals(backup - 60 * 60 * 1000, alarms.get(0).getTriggerAtMs() / 1000 * 1000); // in time order
        assertEquals(backup, alarms.get(1).getTriggerAtMs() / 1000 * 1000);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            assertEquals(AlarmReceiver.class.getName(),
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void aWindowOverMidnightLetsTheBackupRunInItsPartAfterMidnight() {
        Context context = ApplicationProvider.getApplicationContext();
        G9SharedPreferences.getNewInstance(context).setPreferences("is_upload_intervals_enabled", true); // uploads only while charging, in the window
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.HOUR_OF_DAY, 1); // the window opened yesterday, an hour after this time of day,
        to.add(Calendar.MINUTE, 30);       // and closes in half an hour
        ScheduleTimeUtil.setScheduleTimeFrom(context, from);
        ScheduleTimeUtil.setScheduleTimeTo(context, to);

        assertTrue(BackupSettingUtil.bAllowBackupOnPluggIn(context));
    }

    /** The next run, to the second (the schedule keeps the milliseconds of the moment it is read). */
    private static long next(Context context) {
        return ScheduleTimeUtil.getNextScheduleTimeAt(context, ScheduleTimeUtil.getScheduleRepeatDays(context)) / 1000 * 1000;
    }
}
