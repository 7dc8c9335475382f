/*
 * Builds RefactoredStoreViewModel for dependency injection from four collaborators: the store
 * data, user info and lifecycle managers, plus the billing manager. get resolves each provider in
 * turn and passes the results to the constructor through newInstance. Every call therefore yields
 * a new view model, wired to whatever those providers return at that moment.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel;

import com.obrono.gcloudbackup.data.billing.BillingManager;
import com.obrono.gcloudbackup.presentation.store.manager.StoreDataManager;
import com.obrono.gcloudbackup.presentation.store.manager.StoreLifecycleManager;
import com.obrono.gcloudbackup.presentation.store.manager.StoreUserInfoManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RefactoredStoreViewModel_Factory implements Factory<RefactoredStoreViewModel> {
  /**
   * Resolved once per get call, so each view model does its own lookup of the data manager.
   */
  private final Provider<StoreDataManager> storeDataManagerProvider;

  private final Provider<StoreUserInfoManager> storeUserInfoManagerProvider;

  private final Provider<StoreLifecycleManager> storeLifecycleManagerProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public RefactoredStoreViewModel_Factory(Provider<StoreDataManager> storeDataManagerProvider,
      Provider<StoreUserInfoManager> storeUserInfoManagerProvider,
      Provider<StoreLifecycleManager> storeLifecycleManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    this.storeDataManagerProvider = storeDataManagerProvider;
    this.storeUserInfoManagerProvider = storeUserInfoManagerProvider;
    this.storeLifecycleManagerProvider = storeLifecycleManagerProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public RefactoredStoreViewModel get() {
    // Providers are resolved left to right in constructor order. If one of them throws, no view
    // model is created.
    return newInstance(storeDataManagerProvider.get(), storeUserInfoManagerProvider.get(), storeLifecycleManagerProvider.get(), billingManagerProvider.get());
  }

  public static RefactoredStoreViewModel_Factory create(
      Provider<StoreDataManager> storeDataManagerProvider,
      Provider<StoreUserInfoManager> storeUserInfoManagerProvider,
      Provider<StoreLifecycleManager> storeLifecycleManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    // Only wraps the four providers; none is resolved until get is called.
    return new RefactoredStoreViewModel_Factory(storeDataManagerProvider, storeUserInfoManagerProvider, storeLifecycleManagerProvider, billingManagerProvider);
  }

  /**
   * Lets callers that already hold all four dependencies build the view model directly, without
   * providers.
   */
  public static RefactoredStoreViewModel newInstance(StoreDataManager storeDataManager,
      StoreUserInfoManager storeUserInfoManager, StoreLifecycleManager storeLifecycleManager,
      BillingManager billingManager) {
    return new RefactoredStoreViewModel(storeDataManager, storeUserInfoManager, storeLifecycleManager, billingManager);
  }
}
