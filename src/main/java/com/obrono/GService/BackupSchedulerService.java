/*
 * Runs as a system job that starts backups within the user's allowed time window. onStartJob
 * checks the login and migration state, then hands the work to a background thread. That thread
 * retries the timeline backup up to five times while the current time is inside the scheduled
 * interval, or else resumes a paused backup. Both the thread and onStopJob end by scheduling the
 * job again for three hours later, so the cycle keeps going.
 */
package com.obrono.GService;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.obrono.Utility.AppsUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ScheduleTimeUtil;

import java.util.Calendar;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BackupSchedulerService extends JobService {

    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    private G9Log mG9Log;

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        boolean isJobStarted = false;

        mG9Log = new G9Log();
        mG9Log.prepareLogSession(getClass());
        oSharedPreferences = G9SharedPreferences.getInstance(this);
        oUtility = new G9Utility(this);
        mG9Log.Log("------- Schedule :: BackupSchedulerService :: onStartJob");

        // If any of these guards holds, onStartJob returns false, which tells the system that no
        // work is pending and the job is done.
        if (!oUtility.isLoggedInUser()
                || oSharedPreferences.getPreferences("LoginStatus", 0) != 0
                || oUtility.isMigrationRunning()
                || oSharedPreferences.getPreferences("UserSignedIn", false)) {

        } else {
            // Returning true tells the system that work continues on the background thread until
            // jobFinished is called.
            isJobStarted = true;
            new Thread(new Runnable() {
                public void run() {

                    // Backup attempts run only when auto upload and upload-while-charging are both
                    // enabled; otherwise a paused timeline service is resumed instead.
                    if (BackupSettingUtil.isAutoUploadEnabled(BackupSchedulerService.this)
                            && BackupSettingUtil.isUploadWhenChargingEnabled(BackupSchedulerService.this)) {
                            final int MAX_TRY_COUNT = 5;
                            int retryCount = 0;
                            do {
                                mG9Log.Log("------- Schedule :: Backup Scheduler Start Backup, retry no = " + retryCount);

                                // The five passes wait 0, 1, 2, 3 and 4 seconds, about 10 seconds
                                // in all, and each pass inside the window calls
                                // startTimelineService again.
                                long waitTime = retryCount * 1000; // wait longer with each retry
                                try {
                                    Thread.sleep(waitTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                // schedules are applied only when they are enabled
                                boolean isInsdieInterval = true;
                                // With intervals disabled, every pass counts as inside the window.
                                if (BackupSettingUtil.isUploadIntervalEnabled(BackupSchedulerService.this)) {
                                    Calendar cFrom = Calendar.getInstance();
                                    cFrom.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeFrom(BackupSchedulerService.this));
                                    Calendar cTo = Calendar.getInstance();
                                    cTo.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeTo(BackupSchedulerService.this));
                                    Calendar cNow = Calendar.getInstance();
                                    // A window whose end is before its start crosses midnight.
                                    // Example: 22:00 to 06:00 becomes 22:00 to 06:00 the next day,
                                    // or 22:00 the day before to 06:00 when checked before 22:00.
                                    if (cTo.before(cFrom))
                                        cTo.set(Calendar.DATE, cTo.get(Calendar.DATE) + 1);
                                    if (cNow.before(cFrom)) {
                                        cFrom.add(Calendar.DATE, -1);
                                        cTo.add(Calendar.DATE, -1);
                                    }
                                    // Example, with the stored times falling on today: for a
                                    // window of 22:00 to 06:00 checked at 07:00, cTo moves to
                                    // 06:00 tomorrow. 07:00 is before 22:00, so both shift back a
                                    // day to 22:00 yesterday through 06:00 today. 07:00 is after
                                    // that end, so the loop breaks.
                                    if (cNow.before(cFrom) || cNow.after(cTo))
                                        isInsdieInterval = false;
                                }
                                if (isInsdieInterval) {
                                    BackupServiceUtil.startTimelineService(BackupSchedulerService.this);
                                } else {
                                    // not timely, stop scheduler
                                    break;
                                }
                                retryCount++;
                            } while (retryCount < MAX_TRY_COUNT);

                        }else{
                            BackupServiceUtil.resumeTimelineServiceIfPaused(BackupSchedulerService.this);
                        }
                    mG9Log.Log("------- Schedule :: isBackupStarted = false, stop scheduler");
                    // Passing true asks the system to reschedule the job under its backoff policy,
                    // and startJobScheduled is also called with three hours (10,800,000 ms).
                    jobFinished(jobParameters, true);
                    // Reschedule backup
                    AppsUtil.startJobScheduled(BackupSchedulerService.this, 3 * 60 * 60 * 1000, true);
                }
            }).start();
        }
        return isJobStarted;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // The system calls this when the job must stop early; returning false declines a system
        // retry, leaving the three-hour reschedule to start it again.
        mG9Log.Log("------- Schedule :: BackupSchedulerService :: onStopJob");
        // Reschedule backup
        AppsUtil.startJobScheduled(this, 3 * 60 * 60 * 1000, true);

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
