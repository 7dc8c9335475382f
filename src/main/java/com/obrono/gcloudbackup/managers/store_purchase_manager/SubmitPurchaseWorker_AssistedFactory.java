/*
 * Declares the Dagger assisted factory through which Hilt's WorkManager support creates
 * SubmitPurchaseWorker.
 */
package com.obrono.gcloudbackup.managers.store_purchase_manager;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface SubmitPurchaseWorker_AssistedFactory extends WorkerAssistedFactory<SubmitPurchaseWorker> {
}
