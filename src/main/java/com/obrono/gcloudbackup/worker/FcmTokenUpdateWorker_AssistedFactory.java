/*
 * Declares the assisted factory type Hilt's worker factory calls to create FcmTokenUpdateWorker
 * instances.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface FcmTokenUpdateWorker_AssistedFactory extends WorkerAssistedFactory<FcmTokenUpdateWorker> {
}
