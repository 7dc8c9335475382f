/*
 * Fills the notification helper field and the alarm manager helper field of an
 * AlarmPermissionReceiver that already exists. The two providers are stored at construction and
 * are queried only inside injectMembers, so each injection asks them for values anew. Whether
 * those values are shared between receivers depends on the providers, not on this class. Each
 * static inject method performs one plain field write and works without any provider.
 */
package com.obrono.gcloudbackup.receiver;

import com.obrono.gcloudbackup.util.AlarmManagerHelper;
import com.obrono.gcloudbackup.util.AlarmPermissionNotificationHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlarmPermissionReceiver_MembersInjector implements MembersInjector<AlarmPermissionReceiver> {
  private final Provider<AlarmPermissionNotificationHelper> notificationHelperProvider;

  private final Provider<AlarmManagerHelper> alarmManagerHelperProvider;

  public AlarmPermissionReceiver_MembersInjector(
      Provider<AlarmPermissionNotificationHelper> notificationHelperProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider) {
    this.notificationHelperProvider = notificationHelperProvider;
    this.alarmManagerHelperProvider = alarmManagerHelperProvider;
  }

  public static MembersInjector<AlarmPermissionReceiver> create(
      Provider<AlarmPermissionNotificationHelper> notificationHelperProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider) {
    return new AlarmPermissionReceiver_MembersInjector(notificationHelperProvider, alarmManagerHelperProvider);
  }

  @Override
  public void injectMembers(AlarmPermissionReceiver instance) {
    // The notification helper is assigned before the alarm manager helper, so if the second
    // provider throws, the first field is already set and the second is left unset.
    injectNotificationHelper(instance, notificationHelperProvider.get());
    injectAlarmManagerHelper(instance, alarmManagerHelperProvider.get());
  }

  public static void injectNotificationHelper(AlarmPermissionReceiver instance,
      AlarmPermissionNotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }

  public static void injectAlarmManagerHelper(AlarmPermissionReceiver instance,
      AlarmManagerHelper alarmManagerHelper) {
    instance.alarmManagerHelper = alarmManagerHelper;
  }
}
