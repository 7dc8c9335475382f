/*
 * Declares one method that receives an AlarmPermissionReceiver so its members can be injected.
 */
package com.obrono.gcloudbackup.receiver;

public interface AlarmPermissionReceiver_GeneratedInjector {
  void injectAlarmPermissionReceiver(AlarmPermissionReceiver alarmPermissionReceiver);
}
