/*
 * Puts the ModelDownloadWorker assisted factory into a map keyed by the worker's fully qualified
 * class name, so a worker factory can find it by that name.
 */
package com.obrono.gcloudbackup.ai.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface ModelDownloadWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.ai.worker.ModelDownloadWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(ModelDownloadWorker_AssistedFactory factory);
}
