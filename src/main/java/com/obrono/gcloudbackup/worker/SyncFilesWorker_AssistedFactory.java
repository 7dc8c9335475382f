/*
 * Declares the assisted factory that Dagger implements to build SyncFilesWorker from a Context and
 * WorkerParameters.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SyncFilesWorker_AssistedFactory extends WorkerAssistedFactory<SyncFilesWorker> {
}
