/*
 * Declares one method that receives an EnhancedBackupAlarmReceiver so its members can be injected.
 */
package com.obrono.gcloudbackup.receiver;

public interface EnhancedBackupAlarmReceiver_GeneratedInjector {
  void injectEnhancedBackupAlarmReceiver(EnhancedBackupAlarmReceiver enhancedBackupAlarmReceiver);
}
