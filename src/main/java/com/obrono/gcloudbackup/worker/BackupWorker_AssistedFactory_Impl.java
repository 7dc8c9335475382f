package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Passes creation straight to BackupWorker_Factory, which holds all the injected providers.
 * This class only adapts it to the assisted-factory interface.
 */
public final class BackupWorker_AssistedFactory_Impl implements BackupWorker_AssistedFactory {
  private final BackupWorker_Factory delegateFactory;

  BackupWorker_AssistedFactory_Impl(BackupWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public BackupWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static methods wrap one new instance that is fixed for the provider's lifetime. They
   * differ only in the provider type they return.
   */
  public static Provider<BackupWorker_AssistedFactory> create(BackupWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BackupWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<BackupWorker_AssistedFactory> createFactoryProvider(BackupWorker_Factory delegateFactory) {
    return InstanceFactory.create(new BackupWorker_AssistedFactory_Impl(delegateFactory));
  }
}
