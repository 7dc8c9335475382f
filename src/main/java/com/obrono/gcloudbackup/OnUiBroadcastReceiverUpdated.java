package com.obrono.gcloudbackup;

import com.obrono.Entity.BackupStatus;

/**
 * Told by UiBroadcastReceiver how the backup goes, so the dashboard refreshes its parts.
 */
public interface OnUiBroadcastReceiverUpdated {

    void refreshList(BackupStatus backupStatus);

    void refreshHeader(BackupStatus backupStatus);

    void refreshFooter(BackupStatus backupStatus);

    void onBackupFinished();
}
