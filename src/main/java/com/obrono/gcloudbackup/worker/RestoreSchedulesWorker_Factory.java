/*
 * Builds RestoreSchedulesWorker by combining WorkManager's Context and WorkerParameters with a
 * HybridBackupScheduler and a GetPreferenceUseCase taken from providers. create only stores the
 * two providers. get resolves both and hands everything to newInstance, which is the single place
 * the constructor is called.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class RestoreSchedulesWorker_Factory {
  private final Provider<HybridBackupScheduler> hybridSchedulerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  public RestoreSchedulesWorker_Factory(Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    this.hybridSchedulerProvider = hybridSchedulerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
  }

  // Both providers are queried for every worker built. One factory can therefore serve many runs,
  // while the providers' scoping decides whether instances are shared.
  public RestoreSchedulesWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, hybridSchedulerProvider.get(), getPreferenceUseCaseProvider.get());
  }

  public static RestoreSchedulesWorker_Factory create(
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    return new RestoreSchedulesWorker_Factory(hybridSchedulerProvider, getPreferenceUseCaseProvider);
  }

  public static RestoreSchedulesWorker newInstance(Context appContext, WorkerParameters workerParams,
      HybridBackupScheduler hybridScheduler, GetPreferenceUseCase getPreferenceUseCase) {
    return new RestoreSchedulesWorker(appContext, workerParams, hybridScheduler, getPreferenceUseCase);
  }
}
