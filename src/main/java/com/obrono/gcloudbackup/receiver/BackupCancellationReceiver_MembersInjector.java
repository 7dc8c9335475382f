/*
 * Supplies the single backup service manager field of a BackupCancellationReceiver. A provider is
 * held from construction, and injectMembers obtains a value from it each time a receiver is
 * injected. It then hands that value to the static setter, which only assigns the field.
 */
package com.obrono.gcloudbackup.receiver;

import com.obrono.gcloudbackup.util.BackupServiceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackupCancellationReceiver_MembersInjector implements MembersInjector<BackupCancellationReceiver> {
  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  public BackupCancellationReceiver_MembersInjector(
      Provider<BackupServiceManager> backupServiceManagerProvider) {
    this.backupServiceManagerProvider = backupServiceManagerProvider;
  }

  public static MembersInjector<BackupCancellationReceiver> create(
      Provider<BackupServiceManager> backupServiceManagerProvider) {
    return new BackupCancellationReceiver_MembersInjector(backupServiceManagerProvider);
  }

  @Override
  public void injectMembers(BackupCancellationReceiver instance) {
    // The provider is called once per injection, so two receivers injected separately each trigger
    // their own lookup.
    injectBackupServiceManager(instance, backupServiceManagerProvider.get());
  }

  public static void injectBackupServiceManager(BackupCancellationReceiver instance,
      BackupServiceManager backupServiceManager) {
    instance.backupServiceManager = backupServiceManager;
  }
}
