package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Calendar;

/**
 * All the settings for backup saved from settings panel are handled by this
 * class.
 */
public class BackupSettingUtil {

	/**
	 * Return true is autoupload is enabled
	 * 
	 * @return boolean, returns true if autoupload is enabled
	 */
	public static boolean isAutoUploadEnabled(Context context) {
		return G9SharedPreferences.getInstance(context).getPreferences("enable_auto_upload", true);
	}

	/**
	 * Returns true if wifi available considering Wifi only settings
	 * 
	 * @return boolean if all ok to run on wifi
	 */
	public static boolean bAllowBackupOnWifi(Context context) {
		// Without a connection this is always false. A manual start skips the Wi-Fi-only rule.
		Enumeration.Connection eConnection = GSUtilities.IsWiFiConnection(context);
		boolean bConnected = (eConnection != Enumeration.Connection.NotConnected);
		if (bConnected) {
			if (BackupSettingUtil.isAutoUploadEnabled(context)
					&& !BackupServiceUtil.isManualStartBackup(context)) {
				if (BackupSettingUtil.isUploadWhenOnlyWifiAvailable(context)) {
					// The Wi-Fi-only rule applies only to automatic uploads.
					return (eConnection == Enumeration.Connection.WiFi);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Returns true if backup should be available, or when backup will be
	 * started manually
	 * 
	 * @return boolean if everything ok to run on plugin
	 */
	public static boolean bAllowBackupOnPluggIn(Context context) {
		// just for manual update always return true;
		if (BackupServiceUtil.isManualStartBackup(context)) {
			return true;
		}
		if (BackupSettingUtil.isAutoUploadEnabled(context)) {
			boolean bIsCharging = BackupSettingUtil.isCharging(context);
			if (BackupSettingUtil.isUploadWhenChargingEnabled(context)) {
				// if upload when charging, and not charging return false
				if (!bIsCharging) {
					return false;
				}
				// if upload intervals are enabled, only allow inside the interval
				else if (BackupSettingUtil.isUploadIntervalEnabled(context)) {
					Calendar cStartTime = Calendar.getInstance();
					long nBegin = ScheduleTimeUtil.getScheduleTimeFrom(context);
					cStartTime.setTimeInMillis(nBegin);
					Calendar cEndTime = Calendar.getInstance();
					long nEnd = ScheduleTimeUtil.getScheduleTimeTo(context);
					cEndTime.setTimeInMillis(nEnd);
					// The window is compared as full timestamps, dates included, not time of day
					// alone.
					Calendar cSomeTime = Calendar.getInstance();
					// if end before begin consider midnight and add 1 day
					if (cEndTime.before(cStartTime)) {
						// Calendar is lenient, so adding a day rolls over months. For example, the
						// 31st becomes the 1st of the next month.
						cEndTime.set(Calendar.DATE, cEndTime.get(Calendar.DATE) + 1);
					}
					if (cSomeTime.before(cStartTime)) {
						cStartTime.add(Calendar.DATE, -1);
						cEndTime.add(Calendar.DATE, -1);
					}
					if (cSomeTime.before(cStartTime) || cSomeTime.after(cEndTime)) {
						return false;
					}
				}
			} else {
				// if battery is low and not charging, pause
				boolean bIsOkForBackup = true;
				// The battery level matters only when charging-only is off and the device is not
				// charging.
				if (!bIsCharging) {
					float fpercent = GSUtilities.getBatteryLevel(context);
					if (fpercent < GSUtilities.iGetMinimumBatteryLevel(context)) {
						bIsOkForBackup = false;
					}
				}
				if (bIsOkForBackup == false) {
					// Marks the backup for resumption once the battery allows.
					G9SharedPreferences.getInstance(context).setPreferences("ResumeBackup", true);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true or false for only-when-charging settings
	 * 
	 * @return boolean
	 */
	public static boolean bAllowBackupOnPluggInCheck(Context context) {
		// just for manual update always return true;
		if (BackupServiceUtil.isManualStartBackup(context)) {
			return true;
		}
		if (BackupSettingUtil.isAutoUploadEnabled(context)
				&& BackupSettingUtil.isUploadWhenChargingEnabled(context)) {
			// Unlike bAllowBackupOnPluggIn, this ignores the interval window and the battery
			// level.
			return BackupSettingUtil.isCharging(context);
		}
		return true;
	}

	/**
	 * Simply returns true if charging, else false
	 * 
	 * @return boolean
	 */
	public static boolean isCharging(Context context) {
		// A null receiver returns the last sticky battery intent without registering. Only AC and
		// USB count, unless the "isCharging" preference is set.
		Intent intent = context.registerReceiver(null, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		if (intent != null) {
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			return plugged == BatteryManager.BATTERY_PLUGGED_AC
					|| plugged == BatteryManager.BATTERY_PLUGGED_USB
					|| G9SharedPreferences.getInstance(context).getPreferences("isCharging", false);
		}
		// no battery status available, treat as charging
		return true;
	}

	/**
	 * Returns true if upload when charging is enabled
	 * 
	 * @return boolean, returns true if upload when charging is enabled
	 */
	public static boolean isUploadWhenChargingEnabled(Context context) {
		// Charging-only is on unless it was switched off.
		return G9SharedPreferences.getInstance(context).getPreferences("upload_when_charging",
				true);
	}

	/**
	 * Returns true if upload on only wifi is enabled
	 * 
	 * @return boolean, returns true if upload on only wifi is enabled
	 */
	public static boolean isUploadWhenOnlyWifiAvailable(Context context) {
		return G9SharedPreferences.getInstance(context).getPreferences("UploadUsingWIFI", true);
	}

	/**
	 * Returns true if intervals are enabled
	 * 
	 * @return boolean, returns true if intervals are enabled
	 */
	public static boolean isUploadIntervalEnabled(Context context) {
		// Intervals count only while charging-only is on.
		if (isUploadWhenChargingEnabled(context)) {
			return G9SharedPreferences.getInstance(context).getPreferences(
					"is_upload_intervals_enabled", false);
		}
		return false;

	}

	/**
	 * If schedule is allowed or not
	 * 
	 * @return boolean, returns true if schedule is allowed or not
	 */
	public static boolean isScheduleUploadEnabled(Context context) {
		// Scheduled upload and charging-only never apply at the same time.
		return !isUploadWhenChargingEnabled(context);
	}
}
