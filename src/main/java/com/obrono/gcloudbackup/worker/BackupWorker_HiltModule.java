/*
 * Puts BackupWorker's assisted factory into Hilt's worker-factory map, keyed by the worker's fully
 * qualified class name that WorkManager looks up.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface BackupWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.worker.BackupWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(BackupWorker_AssistedFactory factory);
}
