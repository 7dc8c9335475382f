/*
 * Supplies DeviceCapabilityDetector objects. create() always returns the same holder-held factory,
 * and each get() constructs a new detector with no arguments.
 */
package com.obrono.gcloudbackup.ai.util;

import dagger.internal.Factory;

public final class DeviceCapabilityDetector_Factory implements Factory<DeviceCapabilityDetector> {
  @Override
  public DeviceCapabilityDetector get() {
    return newInstance();
  }

  public static DeviceCapabilityDetector_Factory create() {
    // The holder class is loaded only on the first call here, so the shared factory is created
    // lazily and safely across threads.
    return InstanceHolder.INSTANCE;
  }

  public static DeviceCapabilityDetector newInstance() {
    return new DeviceCapabilityDetector();
  }

  private static final class InstanceHolder {
    private static final DeviceCapabilityDetector_Factory INSTANCE = new DeviceCapabilityDetector_Factory();
  }
}
