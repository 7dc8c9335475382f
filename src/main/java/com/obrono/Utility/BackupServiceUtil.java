package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.obrono.GService.BackupService;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.gcloudbackup.BaseActivity;

/**
 * All the backup service related functions handled by this class.
 */
public class BackupServiceUtil {

	/**
	 * Starts the Backup Service after setting the scheduled time
	 */
	public static void runFirstTimeBackup(Context context) {
		ScheduleTimeUtil.setScheduleTimeDaily(context);
		// The schedule is set first. The first run then counts as manual and only scans files.
		startTimelineService(context, true, true);
	}

	/**
	 * Starts the backup service from the context given
	 * 
	 * @return boolean, returns true if the service is started
	 */
	public static boolean startTimelineService(Context context) {
		return startTimelineService(context, false);
	}

	/**
	 * Starts the backup service from the context given
	 * 
	 * @param bManualStart
	 *            , True, if the start of service is triggered by User, False,
	 *            if the service started automatically (e.g. alarm schedule)
	 * 
	 * @return boolean, returns true if the service is started
	 */
	public static boolean startTimelineService(Context context, boolean bManualStart) {
		return startTimelineService(context, bManualStart, false);
	}

	/**
	 * Starts the backup service from the context given
	 * 
	 * @param bManualStart
	 *            , True, if the start of service is triggered by User, False,
	 *            if the service started automatically (e.g. alarm schedule)
	 * @param bScanningOnly
	 *            , True, if the service should only scan the files
	 * 
	 * @return boolean, returns true if the service is started
	 */
	public static boolean startTimelineService(Context context, boolean bManualStart,
			boolean bScanningOnly) {
		// Returns false with no state change when both running flags are already set.
		if (!isBackupRunning(context)) {
			boolean bStarted = true;
			// Both the in-process flag and the saved flag are set, because isBackupRunning needs
			// both.
			BackupService.setServiceRunning(true);
			G9SharedPreferences.getInstance(context).setPreferences("user_start_backup",
					bManualStart);
			SharedPrefUtil.setStartTimelineScanner(context, bScanningOnly);
			SharedPrefUtil.setBackupStop(context, false);
			SharedPrefUtil.setBackupRunning(context, true);
			// The flags are committed before the service is started, so they are in place when it
			// runs.
			G9SharedPreferences.getInstance(context).commit(true);
			Intent i = new Intent(context.getApplicationContext(), BackupService.class);
			// Android O and later require background-started services to run in the foreground
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(i);
			} else {
				context.startService(i);
			}
			// Always true on this path.
			return bStarted;
		}
		return false;
	}

	/**
	 * Stops the backup service if running
	 */
	public static void stopTimelineService(Context context) {
		// Does nothing unless both running flags are set.
		if (isBackupRunning(context)) {
			BackupService.setServiceRunning(false);
			SharedPrefUtil.setScanningFiles(context, false);
			SharedPrefUtil.setBackupRunning(context, false);
			Intent i = new Intent(context.getApplicationContext(), BackupService.class);
			context.stopService(i);
		}
	}

	/**
	 * Resumes backup after a certain period of time
	 */
	public static void resumeTimelineServiceIfPaused(final Context context, final long time) {
		try {
			if (isResumingBackup(context) || isBackupRunning(context)) {
				// Sleeps off the calling thread. The running state is checked again after the
				// delay, because it may have changed meanwhile.
				Thread thrServiceStarter = new Thread(new Runnable() {

					@Override
					public void run() {
						SystemClock.sleep(time);

						if (!BackupServiceUtil.isBackupRunning(context)) {
							G9SharedPreferences.getInstance(context).setPreferences(
									"ResumeBackup", false);
							// Restarts as an automatic start, not scanning-only.
							BackupServiceUtil.startTimelineService(context);
						}

					}
				});
				thrServiceStarter.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resumes backup if paused
	 */
	public static boolean resumeTimelineServiceIfPaused(Context context) {
		// Any exception is swallowed and reported as false.
		try {
			if (isResumingBackup(context) || isBackupRunning(context)) {
				// Starts only when no service with this class name is running.
				if (!GSUtilities
						.bIsServiceRunning(context, BackupService.class.getName())) {
					G9SharedPreferences.getInstance(context).setPreferences("ResumeBackup", false);
					startTimelineService(context);
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Pauses running backup, clears its notification and saves that it's paused
	 */
	public static boolean pauseTimeLineServiceIfRunning(Context context) {
		try {
			if (isBackupRunning(context)) {
				BackupServiceUtil.stopTimelineService(context);
				// Reuses the activity's notification manager when one exists.
				if (context instanceof BaseActivity) {
					((BaseActivity) context).oNotificationManager.clearNotification();
				} else {
					G9NotificationManager oNotificationManager = new G9NotificationManager(context);
					oNotificationManager.clearNotification();
				}
				SharedPrefUtil.setBackupRunning(context, false);
				// Marks the backup as paused, so the resume methods will restart it.
				G9SharedPreferences.getInstance(context).setPreferences("ResumeBackup", true);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Simply checks if backup is running
	 * 
	 * @return boolean, return true if backup running
	 */
	public static boolean isBackupRunning(Context context) {
		boolean bSharedPref = SharedPrefUtil.isBackupRunning(context);
		boolean bService = BackupService.isServiceRunning();
		// Either flag alone counts as not running.
		return bSharedPref && bService;
	}

	/**
	 * Check if a paused backup is waiting to be resumed
	 * 
	 * @return boolean, return true if backup is paused
	 */
	public static boolean isResumingBackup(Context context) {
		return G9SharedPreferences.getInstance(context).getPreferences("ResumeBackup", false);
	}

	/**
	 * Check if scanner is running
	 */
	public static boolean isScannerRunning(Context context) {
		return SharedPrefUtil.isScanningFiles(context);
	}

	/**
	 * Check if it's being forced to backup
	 * 
	 */

	public static boolean isForceBackup(Context context) {
		// Reads the key written by startTimelineService from bManualStart.
		return G9SharedPreferences.getInstance(context).getPreferences("user_start_backup", false);
	}

	/**
	 * Check if backup is started manually, it is called in services (where we
	 * should discard services conditions)
	 * 
	 * @return boolean, return true if backup is started manually
	 */
	public static boolean isManualStartBackup(Context context) {
		return G9SharedPreferences.getInstance(context).getPreferences("user_start_backup", false);
	}

	/**
	 * Starts Timeline Scanner only if not being scanned
	 * 
	 * @param context
	 *            , generic context
	 */
	public static void startTimelineScanner(Context context) {
		// runFirstTimeBackup starts a manual, scanning-only run.
		if (!GSUtilities.bIsServiceRunning(context, BackupService.class.getName())) {
			runFirstTimeBackup(context);
		}
	}
}
