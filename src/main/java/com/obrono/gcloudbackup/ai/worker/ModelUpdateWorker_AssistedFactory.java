/*
 * Declares the assisted factory through which ModelUpdateWorker gets its Context and
 * WorkerParameters when it is created.
 */
package com.obrono.gcloudbackup.ai.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface ModelUpdateWorker_AssistedFactory extends WorkerAssistedFactory<ModelUpdateWorker> {
}
