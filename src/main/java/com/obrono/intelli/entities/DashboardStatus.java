/*
 * Names the states the dashboard can show between and during backups, such as waiting for Wi-Fi,
 * charger or schedule, or being fully protected. Each state is tied to a string resource id for
 * its message, and Not_SET carries 0.
 */
package com.obrono.intelli.entities;

import com.obrono.gcloudbackup.R;

public enum DashboardStatus {

    Not_SET,
    WAITING_TO_PROTECT(R.string.nowStopped),
    WAITING_FOR_WIFI_CONNECTION(R.string.nowNoConnection),
    PLUG_CHARGER(R.string.status_BackupOnlyWhenPluggedIn),
    LOW_BATTERY(R.string.nowNoBattery),
    SCHEDULE_DISABLED(R.string.nowAutoBackupOf),
    NEXT_BACKUP_RUN(R.string.status_NextBackupRun),
    FULLY_PROTECTED(R.string.notification_UploadCompleted),
    WAITING_FOR_NEXT_SCHEDULE(R.string.nowWaitForNextSchedule),
    NO_INTERNET_CONNECTION(R.string.connection_NoInternetConnection),
    MEDIA_NOT_MOUNTED(R.string.status_SdCardNotMounted),
    SOME_PERMISSIONS_DENIED(R.string.some_permissions_are_denied_status);

    private int resText;

    /**
     * Delegates with 0, so Not_SET returns 0 from getResText.
     */
    DashboardStatus() {
	this(0);
    }

    DashboardStatus(int resText) {

	this.resText = resText;
    }

    public int getResText() {

	return resText;
    }
}
