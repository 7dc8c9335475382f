/*
 * Registers SubmitPurchaseWorker's assisted factory in a Dagger map keyed by the worker's fully
 * qualified class name, so Hilt's worker factory can find it by that string.
 */
package com.obrono.gcloudbackup.managers.store_purchase_manager;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface SubmitPurchaseWorker_HiltModule {
  /**
   * The key must match the worker's class name exactly.
   */
  @Binds
  @IntoMap
  @StringKey("com.obrono.gcloudbackup.managers.store_purchase_manager.SubmitPurchaseWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      SubmitPurchaseWorker_AssistedFactory factory);
}
