/*
 * Supplies EnhancedWakeLockManager objects to Dagger from a Context Provider and a DeviceProfiler
 * Provider. get() reads both and passes them to newInstance, which runs the manager's constructor.
 */
package com.obrono.gcloudbackup.power;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EnhancedWakeLockManager_Factory implements Factory<EnhancedWakeLockManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceProfiler> deviceProfilerProvider;

  public EnhancedWakeLockManager_Factory(Provider<Context> contextProvider,
      Provider<DeviceProfiler> deviceProfilerProvider) {
    this.contextProvider = contextProvider;
    this.deviceProfilerProvider = deviceProfilerProvider;
  }

  /**
   * A new manager is built on each call, with the Context obtained first. Whether managers share a
   * DeviceProfiler depends only on what deviceProfilerProvider returns.
   */
  @Override
  public EnhancedWakeLockManager get() {
    return newInstance(contextProvider.get(), deviceProfilerProvider.get());
  }

  public static EnhancedWakeLockManager_Factory create(Provider<Context> contextProvider,
      Provider<DeviceProfiler> deviceProfilerProvider) {
    return new EnhancedWakeLockManager_Factory(contextProvider, deviceProfilerProvider);
  }

  public static EnhancedWakeLockManager newInstance(Context context,
      DeviceProfiler deviceProfiler) {
    return new EnhancedWakeLockManager(context, deviceProfiler);
  }
}
