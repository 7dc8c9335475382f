/*
 * Creates DeviceProfiler objects from a single Context Provider. get() asks it for a Context and
 * passes that to newInstance, which calls the DeviceProfiler constructor.
 */
package com.obrono.gcloudbackup.power;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceProfiler_Factory implements Factory<DeviceProfiler> {
  private final Provider<Context> contextProvider;

  public DeviceProfiler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  /**
   * Returns a new DeviceProfiler on every call and keeps nothing.
   */
  @Override
  public DeviceProfiler get() {
    return newInstance(contextProvider.get());
  }

  public static DeviceProfiler_Factory create(Provider<Context> contextProvider) {
    return new DeviceProfiler_Factory(contextProvider);
  }

  public static DeviceProfiler newInstance(Context context) {
    return new DeviceProfiler(context);
  }
}
