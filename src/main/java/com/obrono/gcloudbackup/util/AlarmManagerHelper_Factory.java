/*
 * Creates AlarmManagerHelper objects from a Context Provider and an
 * AlarmPermissionNotificationHelper Provider. get() resolves both Providers and forwards the
 * results to newInstance, which calls the constructor; create only wraps the Providers and
 * resolves nothing until get() runs.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmManagerHelper_Factory implements Factory<AlarmManagerHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<AlarmPermissionNotificationHelper> notificationHelperProvider;

  public AlarmManagerHelper_Factory(Provider<Context> contextProvider,
      Provider<AlarmPermissionNotificationHelper> notificationHelperProvider) {
    this.contextProvider = contextProvider;
    this.notificationHelperProvider = notificationHelperProvider;
  }

  @Override
  public AlarmManagerHelper get() {
    // The notification helper is fetched from its Provider on every call, so an unscoped Provider
    // gives each AlarmManagerHelper its own.
    return newInstance(contextProvider.get(), notificationHelperProvider.get());
  }

  public static AlarmManagerHelper_Factory create(Provider<Context> contextProvider,
      Provider<AlarmPermissionNotificationHelper> notificationHelperProvider) {
    return new AlarmManagerHelper_Factory(contextProvider, notificationHelperProvider);
  }

  public static AlarmManagerHelper newInstance(Context context,
      AlarmPermissionNotificationHelper notificationHelper) {
    return new AlarmManagerHelper(context, notificationHelper);
  }
}
