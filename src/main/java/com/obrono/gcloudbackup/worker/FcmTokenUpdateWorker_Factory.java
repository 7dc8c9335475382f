/*
 * Builds FcmTokenUpdateWorker instances by joining the two values WorkManager supplies at run
 * time, a Context and WorkerParameters, with three dependencies taken from injected providers.
 * create stores the providers once. get resolves each provider and passes everything to
 * newInstance, the only place the worker's constructor is called. A change to that constructor
 * therefore needs matching changes in newInstance and get.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase;
import com.obrono.gcloudbackup.util.DeviceManager;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class FcmTokenUpdateWorker_Factory {
  private final Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  public FcmTokenUpdateWorker_Factory(Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    this.updateDeviceInfoUseCaseProvider = updateDeviceInfoUseCaseProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  // Each call asks every provider for a value again. Whether two workers share a use case or get
  // fresh ones depends on how those providers are scoped, not on this class.
  public FcmTokenUpdateWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, updateDeviceInfoUseCaseProvider.get(), getCurrentDeviceUseCaseProvider.get(), deviceManagerProvider.get());
  }

  public static FcmTokenUpdateWorker_Factory create(
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<DeviceManager> deviceManagerProvider) {
    return new FcmTokenUpdateWorker_Factory(updateDeviceInfoUseCaseProvider, getCurrentDeviceUseCaseProvider, deviceManagerProvider);
  }

  // Arguments follow the constructor's order: context and parameters first, then the three
  // dependencies.
  public static FcmTokenUpdateWorker newInstance(Context appContext,
      WorkerParameters workerParams, UpdateDeviceInfoUseCase updateDeviceInfoUseCase,
      GetCurrentDeviceUseCase getCurrentDeviceUseCase, DeviceManager deviceManager) {
    return new FcmTokenUpdateWorker(appContext, workerParams, updateDeviceInfoUseCase, getCurrentDeviceUseCase, deviceManager);
  }
}
