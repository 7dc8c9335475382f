/*
 * Makes AlarmPermissionNotificationHelper objects whose only dependency is a Context, read from
 * the stored Provider at each get() and handed to the constructor through newInstance.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmPermissionNotificationHelper_Factory implements Factory<AlarmPermissionNotificationHelper> {
  private final Provider<Context> contextProvider;

  public AlarmPermissionNotificationHelper_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmPermissionNotificationHelper get() {
    // Nothing is memoized, so two get() calls return two separate helpers.
    return newInstance(contextProvider.get());
  }

  public static AlarmPermissionNotificationHelper_Factory create(
      Provider<Context> contextProvider) {
    return new AlarmPermissionNotificationHelper_Factory(contextProvider);
  }

  public static AlarmPermissionNotificationHelper newInstance(Context context) {
    return new AlarmPermissionNotificationHelper(context);
  }
}
