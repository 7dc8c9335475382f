/*
 * Builds BackupJobTracker objects: get() reads the three stored Providers and passes their values
 * to the constructor through newInstance. create wraps Providers into a factory, while newInstance
 * takes ready-made dependencies, so a caller already holding the objects can skip the Providers.
 * No instance is cached, so each get() yields a new tracker.
 */
package com.obrono.gcloudbackup.tracker;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupJobTracker_Factory implements Factory<BackupJobTracker> {
  private final Provider<Context> contextProvider;

  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  public BackupJobTracker_Factory(Provider<Context> contextProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
  }

  @Override
  public BackupJobTracker get() {
    // Providers are queried in constructor-argument order: context, then the user-info use case,
    // then the current-device use case.
    return newInstance(contextProvider.get(), getUserInfoUseCaseProvider.get(), getCurrentDeviceUseCaseProvider.get());
  }

  public static BackupJobTracker_Factory create(Provider<Context> contextProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider) {
    return new BackupJobTracker_Factory(contextProvider, getUserInfoUseCaseProvider, getCurrentDeviceUseCaseProvider);
  }

  /**
   * Passes its arguments straight to the constructor with no null checks, so any validation rests
   * with BackupJobTracker.
   */
  public static BackupJobTracker newInstance(Context context, GetUserInfoUseCase getUserInfoUseCase,
      GetCurrentDeviceUseCase getCurrentDeviceUseCase) {
    return new BackupJobTracker(context, getUserInfoUseCase, getCurrentDeviceUseCase);
  }
}
