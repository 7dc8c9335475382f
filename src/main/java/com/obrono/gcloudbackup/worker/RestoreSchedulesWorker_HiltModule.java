/*
 * Adds RestoreSchedulesWorker_AssistedFactory to the Dagger map of worker factories under the
 * worker's fully qualified class name. A lookup by that exact string finds it.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface RestoreSchedulesWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.worker.RestoreSchedulesWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      RestoreSchedulesWorker_AssistedFactory factory);
}
