/*
 * Declares the assisted factory type through which Hilt's worker factory builds
 * AppInitializationWorker instances.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface AppInitializationWorker_AssistedFactory extends WorkerAssistedFactory<AppInitializationWorker> {
}
