/*
 * Implements the ModelUpdateWorker assisted factory by handing every create call to a
 * ModelUpdateWorker_Factory, which adds the injected repository to the runtime arguments.
 */
package com.obrono.gcloudbackup.ai.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class ModelUpdateWorker_AssistedFactory_Impl implements ModelUpdateWorker_AssistedFactory {
  private final ModelUpdateWorker_Factory delegateFactory;

  /**
   * The constructor is package-private, so code outside this package gets instances only through
   * the two static methods.
   */
  ModelUpdateWorker_AssistedFactory_Impl(ModelUpdateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public ModelUpdateWorker create(Context context, WorkerParameters workerParameters) {
    return delegateFactory.get(context, workerParameters);
  }

  public static Provider<ModelUpdateWorker_AssistedFactory> create(
      ModelUpdateWorker_Factory delegateFactory) {
    // Wraps one new implementation in an InstanceFactory, so the returned provider yields that
    // same object on every get().
    return InstanceFactory.create(new ModelUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Does the same as create, but the return type is Dagger's own Provider interface, for callers
   * that expect that type.
   */
  public static dagger.internal.Provider<ModelUpdateWorker_AssistedFactory> createFactoryProvider(
      ModelUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new ModelUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }
}
