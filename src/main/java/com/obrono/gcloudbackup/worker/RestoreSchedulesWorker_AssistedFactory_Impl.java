package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

/**
 * Passes creation straight to RestoreSchedulesWorker_Factory, which holds all the injected providers.
 * This class only adapts it to the assisted-factory interface.
 */
public final class RestoreSchedulesWorker_AssistedFactory_Impl implements RestoreSchedulesWorker_AssistedFactory {
  private final RestoreSchedulesWorker_Factory delegateFactory;

  RestoreSchedulesWorker_AssistedFactory_Impl(RestoreSchedulesWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RestoreSchedulesWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  /**
   * Both static methods wrap one new instance that is fixed for the provider's lifetime. They
   * differ only in the provider type they return.
   */
  public static Provider<RestoreSchedulesWorker_AssistedFactory> create(RestoreSchedulesWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RestoreSchedulesWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RestoreSchedulesWorker_AssistedFactory> createFactoryProvider(RestoreSchedulesWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RestoreSchedulesWorker_AssistedFactory_Impl(delegateFactory));
  }
}
