/*
 * Creates BackupValidationHelper objects from six dependencies: a Context, a
 * NetworkConnectivityManager, a BatteryMonitor, an AdaptiveThrottler, a GetPreferenceUseCase and a
 * UserFileDao. The constructor only stores their Providers; get() resolves each one and passes the
 * results to newInstance, which calls the helper's constructor. A new helper is made on every
 * get() call, since the factory holds no instance.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import com.obrono.gcloudbackup.data.local.dao.UserFileDao;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.power.AdaptiveThrottler;
import com.obrono.gcloudbackup.power.BatteryMonitor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupValidationHelper_Factory implements Factory<BackupValidationHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<BatteryMonitor> batteryMonitorProvider;

  private final Provider<AdaptiveThrottler> adaptiveThrottlerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<UserFileDao> userFileDaoProvider;

  public BackupValidationHelper_Factory(Provider<Context> contextProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<BatteryMonitor> batteryMonitorProvider,
      Provider<AdaptiveThrottler> adaptiveThrottlerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserFileDao> userFileDaoProvider) {
    // Only assignments happen here, so no dependency is created until get() is called.
    this.contextProvider = contextProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.batteryMonitorProvider = batteryMonitorProvider;
    this.adaptiveThrottlerProvider = adaptiveThrottlerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.userFileDaoProvider = userFileDaoProvider;
  }

  @Override
  public BackupValidationHelper get() {
    // Providers are resolved in constructor-parameter order; if the DAO or any other Provider
    // throws, the exception leaves get() and nothing is returned.
    return newInstance(contextProvider.get(), networkConnectivityManagerProvider.get(), batteryMonitorProvider.get(), adaptiveThrottlerProvider.get(), getPreferenceUseCaseProvider.get(), userFileDaoProvider.get());
  }

  /**
   * Takes the six Providers in the same order as the constructor and simply wraps them without
   * resolving any.
   */
  public static BackupValidationHelper_Factory create(Provider<Context> contextProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<BatteryMonitor> batteryMonitorProvider,
      Provider<AdaptiveThrottler> adaptiveThrottlerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserFileDao> userFileDaoProvider) {
    return new BackupValidationHelper_Factory(contextProvider, networkConnectivityManagerProvider, batteryMonitorProvider, adaptiveThrottlerProvider, getPreferenceUseCaseProvider, userFileDaoProvider);
  }

  /**
   * Lets callers that already hold all six objects build a helper directly, with no Provider
   * involved and no null checks.
   */
  public static BackupValidationHelper newInstance(Context context,
      NetworkConnectivityManager networkConnectivityManager, BatteryMonitor batteryMonitor,
      AdaptiveThrottler adaptiveThrottler, GetPreferenceUseCase getPreferenceUseCase,
      UserFileDao userFileDao) {
    return new BackupValidationHelper(context, networkConnectivityManager, batteryMonitor, adaptiveThrottler, getPreferenceUseCase, userFileDao);
  }
}
