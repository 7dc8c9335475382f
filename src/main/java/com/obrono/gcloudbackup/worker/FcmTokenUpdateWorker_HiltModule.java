/*
 * Adds FcmTokenUpdateWorker_AssistedFactory to a Dagger map of worker factories, keyed by the
 * worker's fully qualified class name. A lookup by that exact string finds the factory, so the key
 * must match the class name.
 */
package com.obrono.gcloudbackup.worker;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FcmTokenUpdateWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.worker.FcmTokenUpdateWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      FcmTokenUpdateWorker_AssistedFactory factory);
}
