/*
 * Adds SyncFilesWorker_AssistedFactory to the Dagger map of worker factories, keyed by the
 * worker's fully qualified class name, so a lookup by that string finds it.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SyncFilesWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.worker.SyncFilesWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(SyncFilesWorker_AssistedFactory factory);
}
