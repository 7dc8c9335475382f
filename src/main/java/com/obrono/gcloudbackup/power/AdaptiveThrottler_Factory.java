/*
 * Supplies AdaptiveThrottler objects to Dagger from a DeviceProfiler Provider and a BatteryMonitor
 * Provider. get() asks each Provider once and passes both results to newInstance.
 */
package com.obrono.gcloudbackup.power;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdaptiveThrottler_Factory implements Factory<AdaptiveThrottler> {
  private final Provider<DeviceProfiler> deviceProfilerProvider;

  private final Provider<BatteryMonitor> batteryMonitorProvider;

  public AdaptiveThrottler_Factory(Provider<DeviceProfiler> deviceProfilerProvider,
      Provider<BatteryMonitor> batteryMonitorProvider) {
    this.deviceProfilerProvider = deviceProfilerProvider;
    this.batteryMonitorProvider = batteryMonitorProvider;
  }

  /**
   * Nothing is cached here, so every call constructs a new AdaptiveThrottler, with the profiler
   * obtained before the battery monitor.
   */
  @Override
  public AdaptiveThrottler get() {
    return newInstance(deviceProfilerProvider.get(), batteryMonitorProvider.get());
  }

  public static AdaptiveThrottler_Factory create(Provider<DeviceProfiler> deviceProfilerProvider,
      Provider<BatteryMonitor> batteryMonitorProvider) {
    return new AdaptiveThrottler_Factory(deviceProfilerProvider, batteryMonitorProvider);
  }

  public static AdaptiveThrottler newInstance(DeviceProfiler deviceProfiler,
      BatteryMonitor batteryMonitor) {
    return new AdaptiveThrottler(deviceProfiler, batteryMonitor);
  }
}
