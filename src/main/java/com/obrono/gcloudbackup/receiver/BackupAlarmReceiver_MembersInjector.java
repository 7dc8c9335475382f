/*
 * Populates four fields of a BackupAlarmReceiver: an alarm manager helper, a notification helper,
 * a preference-reading use case and a backup service manager. The constructor and create only
 * store the providers, and nothing is resolved until injectMembers runs. That method reads each
 * provider once and passes the result to the matching static setter. The setters do nothing but
 * assign, so the receiver's fields must be non-private, and the receiver cannot rely on them
 * before injection completes.
 */
package com.obrono.gcloudbackup.receiver;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.util.AlarmManagerHelper;
import com.obrono.gcloudbackup.util.AlarmPermissionNotificationHelper;
import com.obrono.gcloudbackup.util.BackupServiceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackupAlarmReceiver_MembersInjector implements MembersInjector<BackupAlarmReceiver> {
  private final Provider<AlarmManagerHelper> alarmManagerHelperProvider;

  private final Provider<AlarmPermissionNotificationHelper> notificationHelperProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  public BackupAlarmReceiver_MembersInjector(
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<AlarmPermissionNotificationHelper> notificationHelperProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider) {
    this.alarmManagerHelperProvider = alarmManagerHelperProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
  }

  public static MembersInjector<BackupAlarmReceiver> create(
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<AlarmPermissionNotificationHelper> notificationHelperProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider) {
    return new BackupAlarmReceiver_MembersInjector(alarmManagerHelperProvider, notificationHelperProvider, getPreferenceUseCaseProvider, backupServiceManagerProvider);
  }

  @Override
  public void injectMembers(BackupAlarmReceiver instance) {
    // The order is fixed: alarm helper, notification helper, preference use case, then service
    // manager. An exception from any provider stops the sequence and leaves the remaining fields
    // at their previous values.
    injectAlarmManagerHelper(instance, alarmManagerHelperProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
    injectGetPreferenceUseCase(instance, getPreferenceUseCaseProvider.get());
    injectBackupServiceManager(instance, backupServiceManagerProvider.get());
  }

  public static void injectAlarmManagerHelper(BackupAlarmReceiver instance,
      AlarmManagerHelper alarmManagerHelper) {
    instance.alarmManagerHelper = alarmManagerHelper;
  }

  public static void injectNotificationHelper(BackupAlarmReceiver instance,
      AlarmPermissionNotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }

  public static void injectGetPreferenceUseCase(BackupAlarmReceiver instance,
      GetPreferenceUseCase getPreferenceUseCase) {
    instance.getPreferenceUseCase = getPreferenceUseCase;
  }

  public static void injectBackupServiceManager(BackupAlarmReceiver instance,
      BackupServiceManager backupServiceManager) {
    // Assigns without a null check, so a null service manager is stored as given.
    instance.backupServiceManager = backupServiceManager;
  }
}
