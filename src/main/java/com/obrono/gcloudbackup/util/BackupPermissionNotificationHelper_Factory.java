/*
 * Supplies BackupPermissionNotificationHelper objects built around a BackupPermissionChecker taken
 * from the stored Provider. get() reads that Provider and forwards the checker to newInstance,
 * which calls the constructor.
 */
package com.obrono.gcloudbackup.util;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupPermissionNotificationHelper_Factory implements Factory<BackupPermissionNotificationHelper> {
  private final Provider<BackupPermissionChecker> backupPermissionCheckerProvider;

  public BackupPermissionNotificationHelper_Factory(
      Provider<BackupPermissionChecker> backupPermissionCheckerProvider) {
    this.backupPermissionCheckerProvider = backupPermissionCheckerProvider;
  }

  @Override
  public BackupPermissionNotificationHelper get() {
    // Each call yields a new helper; whether helpers share one checker depends on how the Provider
    // is scoped.
    return newInstance(backupPermissionCheckerProvider.get());
  }

  public static BackupPermissionNotificationHelper_Factory create(
      Provider<BackupPermissionChecker> backupPermissionCheckerProvider) {
    return new BackupPermissionNotificationHelper_Factory(backupPermissionCheckerProvider);
  }

  /**
   * Builds a helper around an existing checker without going through any Provider.
   */
  public static BackupPermissionNotificationHelper newInstance(
      BackupPermissionChecker backupPermissionChecker) {
    return new BackupPermissionNotificationHelper(backupPermissionChecker);
  }
}
