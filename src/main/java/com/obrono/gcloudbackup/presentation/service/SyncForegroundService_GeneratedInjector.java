/*
 * Declares the one method by which a component fills the injected fields of a
 * SyncForegroundService.
 */
package com.obrono.gcloudbackup.presentation.service;

public interface SyncForegroundService_GeneratedInjector {
  void injectSyncForegroundService(SyncForegroundService syncForegroundService);
}
