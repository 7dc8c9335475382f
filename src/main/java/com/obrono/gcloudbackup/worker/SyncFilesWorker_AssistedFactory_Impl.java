/*
 * Implements SyncFilesWorker_AssistedFactory by passing every create call to one
 * SyncFilesWorker_Factory, which supplies the injected dependencies. Both static methods wrap a
 * new implementation in an InstanceFactory. One method types it as a javax.inject Provider and the
 * other as Dagger's own Provider. Each wrapper hands back that same instance on every get.
 */
package com.obrono.gcloudbackup.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class SyncFilesWorker_AssistedFactory_Impl implements SyncFilesWorker_AssistedFactory {
  private final SyncFilesWorker_Factory delegateFactory;

  SyncFilesWorker_AssistedFactory_Impl(SyncFilesWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public SyncFilesWorker create(Context appContext, WorkerParameters workerParams) {
    return delegateFactory.get(appContext, workerParams);
  }

  public static Provider<SyncFilesWorker_AssistedFactory> create(SyncFilesWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SyncFilesWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<SyncFilesWorker_AssistedFactory> createFactoryProvider(SyncFilesWorker_Factory delegateFactory) {
    return InstanceFactory.create(new SyncFilesWorker_AssistedFactory_Impl(delegateFactory));
  }
}
