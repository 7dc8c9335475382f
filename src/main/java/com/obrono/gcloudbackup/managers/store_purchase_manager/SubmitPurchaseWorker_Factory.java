/*
 * Combines the two per-run values that WorkManager hands a worker, the application context and
 * WorkerParameters, with four injected collaborators to construct SubmitPurchaseWorker. It
 * implements no Factory interface because its get() needs those runtime arguments.
 * SubmitPurchaseWorker_AssistedFactory_Impl is the caller that supplies them.
 */
package com.obrono.gcloudbackup.managers.store_purchase_manager;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.obrono.gcloudbackup.data.billing.PurchaseErrorClassifier;
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository;
import com.obrono.gcloudbackup.domain.repository.StoreRepository;

import javax.inject.Provider;

/**
 * Holds providers for the store repository, the pending-purchase repository, the error classifier
 * and the purchase work manager. It stores no per-run state, so a single instance can serve any
 * number of worker creations.
 */
public final class SubmitPurchaseWorker_Factory {
  private final Provider<StoreRepository> storeRepositoryProvider;

  private final Provider<PendingPurchaseRepository> pendingPurchaseRepositoryProvider;

  private final Provider<PurchaseErrorClassifier> errorClassifierProvider;

  private final Provider<PurchaseWorkManager> purchaseWorkManagerProvider;

  public SubmitPurchaseWorker_Factory(Provider<StoreRepository> storeRepositoryProvider,
      Provider<PendingPurchaseRepository> pendingPurchaseRepositoryProvider,
      Provider<PurchaseErrorClassifier> errorClassifierProvider,
      Provider<PurchaseWorkManager> purchaseWorkManagerProvider) {
    this.storeRepositoryProvider = storeRepositoryProvider;
    this.pendingPurchaseRepositoryProvider = pendingPurchaseRepositoryProvider;
    this.errorClassifierProvider = errorClassifierProvider;
    this.purchaseWorkManagerProvider = purchaseWorkManagerProvider;
  }

  /**
   * The caller-supplied context and parameters come first, followed by the four collaborators read
   * from their providers at this call, in the order SubmitPurchaseWorker's constructor expects.
   */
  public SubmitPurchaseWorker get(Context appContext, WorkerParameters workerParams) {
    return newInstance(appContext, workerParams, storeRepositoryProvider.get(), pendingPurchaseRepositoryProvider.get(), errorClassifierProvider.get(), purchaseWorkManagerProvider.get());
  }

  /**
   * Gives the same result as the constructor, with identical argument order.
   */
  public static SubmitPurchaseWorker_Factory create(
      Provider<StoreRepository> storeRepositoryProvider,
      Provider<PendingPurchaseRepository> pendingPurchaseRepositoryProvider,
      Provider<PurchaseErrorClassifier> errorClassifierProvider,
      Provider<PurchaseWorkManager> purchaseWorkManagerProvider) {
    return new SubmitPurchaseWorker_Factory(storeRepositoryProvider, pendingPurchaseRepositoryProvider, errorClassifierProvider, purchaseWorkManagerProvider);
  }

  /**
   * Builds the worker with every argument supplied directly, without consulting any provider.
   */
  public static SubmitPurchaseWorker newInstance(Context appContext, WorkerParameters workerParams,
      StoreRepository storeRepository, PendingPurchaseRepository pendingPurchaseRepository,
      PurchaseErrorClassifier errorClassifier, PurchaseWorkManager purchaseWorkManager) {
    return new SubmitPurchaseWorker(appContext, workerParams, storeRepository, pendingPurchaseRepository, errorClassifier, purchaseWorkManager);
  }
}
