/*
 * Declares one method that receives a BackupCancellationReceiver so its members can be injected.
 */
package com.obrono.gcloudbackup.receiver;

public interface BackupCancellationReceiver_GeneratedInjector {
  void injectBackupCancellationReceiver(BackupCancellationReceiver backupCancellationReceiver);
}
