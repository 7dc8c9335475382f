/*
 * Implements the assisted factory for AppInitializationWorker. Each create call passes
 * WorkManager's run-time Context and WorkerParameters on to AppInitializationWorker_Factory, and
 * that factory supplies the eight injected dependencies.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppInitializationWorker_AssistedFactory_Impl implements AppInitializationWorker_AssistedFactory {
  private final AppInitializationWorker_Factory delegateFactory;

  AppInitializationWorker_AssistedFactory_Impl(AppInitializationWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AppInitializationWorker create(Context arg0, WorkerParameters arg1) {
    // Arguments pass through unchanged and in the same order, and the delegate supplies everything
    // else from its providers.
    return delegateFactory.get(arg0, arg1);
  }

  // Wraps one new instance in a provider whose get returns that same instance every time;
  // createFactoryProvider does the same for callers typed against Dagger's own Provider interface.
  public static Provider<AppInitializationWorker_AssistedFactory> create(
      AppInitializationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AppInitializationWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<AppInitializationWorker_AssistedFactory> createFactoryProvider(
      AppInitializationWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AppInitializationWorker_AssistedFactory_Impl(delegateFactory));
  }
}
