/*
 * Produces AlarmTestHelper objects from a Context and an AlarmManagerHelper. get() resolves both
 * stored Providers and passes the results to newInstance. newInstance can also be called directly
 * when both objects already exist.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmTestHelper_Factory implements Factory<AlarmTestHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<AlarmManagerHelper> alarmManagerHelperProvider;

  public AlarmTestHelper_Factory(Provider<Context> contextProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider) {
    this.contextProvider = contextProvider;
    this.alarmManagerHelperProvider = alarmManagerHelperProvider;
  }

  @Override
  public AlarmTestHelper get() {
    // A new AlarmTestHelper is built per call, and it receives whatever AlarmManagerHelper its
    // Provider returns at that moment.
    return newInstance(contextProvider.get(), alarmManagerHelperProvider.get());
  }

  public static AlarmTestHelper_Factory create(Provider<Context> contextProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider) {
    return new AlarmTestHelper_Factory(contextProvider, alarmManagerHelperProvider);
  }

  public static AlarmTestHelper newInstance(Context context,
      AlarmManagerHelper alarmManagerHelper) {
    return new AlarmTestHelper(context, alarmManagerHelper);
  }
}
