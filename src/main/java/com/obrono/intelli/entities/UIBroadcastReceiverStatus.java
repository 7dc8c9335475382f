/*
 * Callbacks a UI implements to receive dashboard, backup, restore, import and
 * forced-authentication updates; the backup and import callbacks carry the file type and counts.
 */
package com.obrono.intelli.entities;

import com.obrono.intelli.enumerations.Enumeration;

public interface UIBroadcastReceiverStatus {
	void OnDashboardStatusUpdate();

	void OnBackupStatusUpdate(BackupStatus objectStatus, Enumeration.FileType type, String objectName, long objectCount, String status);

	void OnRestoreProgressUpdate();
	
	void OnRestoreSendStats(int Count, int notFound, int Skipped, long totalDataTransfered);

	void OnForceAuthUserCalled();

	void onImportProgress(Enumeration.FileType type, int objectCount, int cloudObjectCount);

}
