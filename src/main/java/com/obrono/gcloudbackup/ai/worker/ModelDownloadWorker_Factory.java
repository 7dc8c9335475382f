/*
 * Creates ModelDownloadWorker objects by combining the Context and WorkerParameters that
 * WorkManager supplies at run time with an AIModelRepository taken from a Provider.
 */
package com.obrono.gcloudbackup.ai.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.domain.repository.AIModelRepository;

import javax.inject.Provider;

public final class ModelDownloadWorker_Factory {
  private final Provider<AIModelRepository> aiModelRepositoryProvider;

  public ModelDownloadWorker_Factory(Provider<AIModelRepository> aiModelRepositoryProvider) {
    this.aiModelRepositoryProvider = aiModelRepositoryProvider;
  }

  /**
   * The context and parameters are passed in on each call and never stored. Only the repository is
   * injected, and it is fetched again for every worker.
   */
  public ModelDownloadWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, aiModelRepositoryProvider.get());
  }

  public static ModelDownloadWorker_Factory create(
      Provider<AIModelRepository> aiModelRepositoryProvider) {
    return new ModelDownloadWorker_Factory(aiModelRepositoryProvider);
  }

  public static ModelDownloadWorker newInstance(Context appContext, WorkerParameters workerParams,
      AIModelRepository aiModelRepository) {
    return new ModelDownloadWorker(appContext, workerParams, aiModelRepository);
  }
}
