/*
 * Names the stages of a backup run, from start through scanning and uploading to finishing, each
 * tied to a status string resource. Most upload stages share one "uploading" message. NOT_SET and
 * NO_BACKUP_CHANGE use the no-argument constructor and carry 0.
 */
package com.obrono.intelli.entities;

import com.obrono.gcloudbackup.R;

public enum BackupStatus {

    NOT_SET,
    BACKUP_STARTED(R.string.status_ScanningFile),
    SCANNER_STARTED(R.string.status_ScanningFile),
    SCANNER_UPDATED(R.string.status_ScanningFile),
    SCANNER_FINISHED(R.string.status_backup_scanner_finished),
    UPLOAD_STARTED(R.string.nowUploading),
    UPLOAD_PROGRESS(R.string.nowUploading),
    UPLOAD_CATEGORY_STARTED(R.string.nowUploading),
    UPLOAD_FILE_STARTED(R.string.nowUploading),
    UPLOAD_FILE_UPDATED(R.string.nowUploading),
    UPLOAD_CATEGORY_UPDATED(R.string.nowUploading),
    UPLOADING_FILE_COMPLETED(R.string.nowUploading),
    UPLOAD_CATEGORY_FINISHED(R.string.nowUploading),
    BACKUP_FINISHED(R.string.finalizing),
    SERVICE_STOPPED(R.string.notification_UploadCompleted),
    NO_BACKUP_CHANGE;

    private int resImg;
    private int resText;

    /**
     * Delegates with 0, so constants declared without an argument return 0 from getResText.
     */
    BackupStatus() {
	this(0);
    }

    /**
     * Sets only resText; resImg is left at its default.
     */
    BackupStatus(int resText) {

	this.resText = resText;
    }

    public int getResImg() {

	return resImg;
    }

    public int getResText() {

	return resText;
    }
}
