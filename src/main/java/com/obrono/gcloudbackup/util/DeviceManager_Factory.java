/*
 * Makes DeviceManager objects from a Context held in a Provider; get() resolves the Context and
 * hands it to newInstance, which calls the constructor.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceManager_Factory implements Factory<DeviceManager> {
  private final Provider<Context> contextProvider;

  public DeviceManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceManager get() {
    // No DeviceManager is cached, so repeated calls return separate objects.
    return newInstance(contextProvider.get());
  }

  public static DeviceManager_Factory create(Provider<Context> contextProvider) {
    return new DeviceManager_Factory(contextProvider);
  }

  public static DeviceManager newInstance(Context context) {
    return new DeviceManager(context);
  }
}
