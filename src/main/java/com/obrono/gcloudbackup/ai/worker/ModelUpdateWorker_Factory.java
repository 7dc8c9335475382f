/*
 * Creates ModelUpdateWorker objects from the runtime Context and WorkerParameters together with an
 * AIModelRepository taken from a Provider.
 */
package com.obrono.gcloudbackup.ai.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.domain.repository.AIModelRepository;

import javax.inject.Provider;

public final class ModelUpdateWorker_Factory {
  private final Provider<AIModelRepository> aiModelRepositoryProvider;

  public ModelUpdateWorker_Factory(Provider<AIModelRepository> aiModelRepositoryProvider) {
    this.aiModelRepositoryProvider = aiModelRepositoryProvider;
  }

  /**
   * The runtime arguments come from the caller and are not kept. The repository is requested from
   * its provider again for every worker created.
   */
  public ModelUpdateWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, aiModelRepositoryProvider.get());
  }

  public static ModelUpdateWorker_Factory create(
      Provider<AIModelRepository> aiModelRepositoryProvider) {
    return new ModelUpdateWorker_Factory(aiModelRepositoryProvider);
  }

  public static ModelUpdateWorker newInstance(Context appContext, WorkerParameters workerParams,
      AIModelRepository aiModelRepository) {
    return new ModelUpdateWorker(appContext, workerParams, aiModelRepository);
  }
}
