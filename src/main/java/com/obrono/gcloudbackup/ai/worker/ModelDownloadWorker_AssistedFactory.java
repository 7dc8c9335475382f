/*
 * Declares the assisted factory that WorkManager's Hilt integration uses to create
 * ModelDownloadWorker from a Context and WorkerParameters.
 */
package com.obrono.gcloudbackup.ai.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ModelDownloadWorker_AssistedFactory extends WorkerAssistedFactory<ModelDownloadWorker> {
}
