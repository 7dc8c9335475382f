package com.obrono.gcloudbackup.ai.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Passes creation straight to ModelDownloadWorker_Factory, which holds all the injected providers.
 * This class only adapts it to the assisted-factory interface.
 */
public final class ModelDownloadWorker_AssistedFactory_Impl implements ModelDownloadWorker_AssistedFactory {
  private final ModelDownloadWorker_Factory delegateFactory;

  ModelDownloadWorker_AssistedFactory_Impl(ModelDownloadWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ModelDownloadWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static methods wrap one new instance that is fixed for the provider's lifetime. They
   * differ only in the provider type they return.
   */
  public static Provider<ModelDownloadWorker_AssistedFactory> create(ModelDownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ModelDownloadWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<ModelDownloadWorker_AssistedFactory> createFactoryProvider(ModelDownloadWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ModelDownloadWorker_AssistedFactory_Impl(delegateFactory));
  }
}
