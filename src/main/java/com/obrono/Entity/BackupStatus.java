package com.obrono.Entity;

import com.obrono.gcloudbackup.R;

/**
 * Each status carries a string and a drawable resource for display. Statuses declared without
 * arguments carry 0 for both, which callers must treat as having nothing to show.
 */
public enum BackupStatus
{
	/**
	 *  It's integer res need to assign for String resource
	 *  Like Backup start with name of running backup
	 */
	
	BACKUP_STARTED(R.string.status_ScanningFile, R.drawable.upload_gif),
	
	/**
	 * scanner started with name of current scanning folder
	 */
	SCANNER_STARTED(R.string.status_ScanningFile, R.drawable.upload_gif),
	/**
	 * scanning is thread running for making tasks
	 */
	SCANNING(R.string.status_ScanningFile, R.drawable.upload_gif),
	
	/**
	 * when upload waiting for any response to go ahead 
	 */
	PREPARING_UPLOAD(R.string.status_PreparingFile, R.drawable.upload_gif), 
	/**
	 * uploading is start 
	 */
	UPLOADING(R.string.nowUploading, R.drawable.uploading_gif),
	
	/**
	 *  file uploading completed but before ending one file upload process there is no change in status.
	 *  at that time status will be BackupStatus.UPLOADING_FILE_COMPLETED.
	 */
	UPLOADING_FILE_COMPLETED(R.string.nowUploading, R.drawable.uploading_gif),
	
	/**
	 * when user select stop then this status will be saved
	 */
	STOP(R.string.nowStopped, R.drawable.now_schedule_icon),
	/**
	 * only in case of 'wifi connection off'  
	 */
	WAITING_FOR_WIFI_CONNECTION(R.string.nowNoConnection, R.drawable.now_wifi_icon),
	/**
	 * when 'Charger Pluged-In'. backup wait for it
	 */
	PLUG_CHARGER(R.string.status_BackupOnlyWhenPluggedIn, R.drawable.now_charge_icon),		
	
	/**
	 * LOW_BATTERY shares its icon with PLUG_CHARGER.
	 */
	LOW_BATTERY(R.string.nowNoBattery, R.drawable.now_charge_icon), 
	
	STORAGE_FULL(R.string.nowNoStorage, R.drawable.now_storage_full_icon),
	
	/**
	 * Uses the storage-full icon, as do the expired, folder-error, unmounted and permission
	 * statuses.
	 */
	SCHEDULE_DISABLED(R.string.nowAutoBackupOf, R.drawable.now_storage_full_icon),
	
	/**
	 *  wait for next schedule startTime to arrive
	 */
	NEXT_BACKUP_RUN(R.string.status_NextBackupRun, R.drawable.now_protected_circle_icon),
	
	
	FULLY_PROTECTED(R.string.notification_UploadCompleted, R.drawable.now_protected_circle_icon),	
	
	WAITING_FOR_NEXT_SCHEDULE(R.string.nowWaitForNextSchedule, R.drawable.now_schedule_icon),
	
	ACCOUNT_EXPIRED(R.string.nowAccountExpired, R.drawable.now_storage_full_icon),	
	
	BACKUP_FOLDER_ERROR(R.string.status_SelectBackupFolder, R.drawable.now_storage_full_icon),
	
	MEDIA_NOT_MOUNTED(R.string.status_SdCardNotMounted, R.drawable.now_storage_full_icon),
	
	/**
	 * Shows the finalizing text, while BACKUP_FINISH shows the upload-completed text with the same
	 * icon.
	 */
	BACKUP_FINISH_COMPLETE(R.string.finalizing, R.drawable.now_protected_circle_icon),
	
	BACKUP_FINISH(R.string.notification_UploadCompleted, R.drawable.now_protected_circle_icon),
	
	/**
	 * Device permission denied.
	 */
	PERMISSION_DENIED(R.string.permissions_denied, R.drawable.now_storage_full_icon),
	
	/**
	 * Forced sign out.
	 */
	FORCED_SIGN_OUT,
	/**
	 * Has no text or icon (both 0).
	 */
	SCANNER_FINISHED,
	
	NO_BACKUP_CHANGE,
	
	;

	private int resText;
	private int resImg;

	/**
	 * Used by the statuses listed without arguments.
	 */
	private BackupStatus()
	{
		this(0, 0);
	}

	private BackupStatus(int resText, int resImg)
	{
		this.resText = resText;
		this.resImg = resImg;
	}

	public int getResImg()
	{		
		return resImg;
	}

	public int getResText()
	{		
		return resText;
	}
}
