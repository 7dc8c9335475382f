/*
 * Registers AppInitializationWorker's assisted factory in Hilt's worker-factory map; the string
 * key must equal the worker's fully qualified class name, which is what WorkManager looks up.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface AppInitializationWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.worker.AppInitializationWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      AppInitializationWorker_AssistedFactory factory);
}
