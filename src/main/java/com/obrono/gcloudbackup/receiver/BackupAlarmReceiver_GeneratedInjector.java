/*
 * Declares one method that receives a BackupAlarmReceiver so its members can be injected.
 */
package com.obrono.gcloudbackup.receiver;

public interface BackupAlarmReceiver_GeneratedInjector {
  void injectBackupAlarmReceiver(BackupAlarmReceiver backupAlarmReceiver);
}
