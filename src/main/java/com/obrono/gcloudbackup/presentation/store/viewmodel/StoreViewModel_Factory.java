/*
 * Builds StoreViewModel for dependency injection from six dependencies: an Android Context, the
 * store data coordinator, the user info and preference use cases, the store cache manager and the
 * billing manager. get resolves every provider and hands the results to the constructor through
 * newInstance, producing a new view model on each call. Unlike RefactoredStoreViewModel_Factory,
 * it receives the coordinator and use cases directly rather than through store manager objects.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.data.billing.BillingManager;
import com.obrono.gcloudbackup.data.cache.StoreCacheManager;
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreViewModel_Factory implements Factory<StoreViewModel> {
  /**
   * The Context is held only through this provider and fetched on each get, so the factory keeps
   * no Context reference between calls.
   */
  private final Provider<Context> contextProvider;

  private final Provider<StoreDataCoordinator> storeDataCoordinatorProvider;

  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<StoreCacheManager> storeCacheManagerProvider;

  private final Provider<BillingManager> billingManagerProvider;

  public StoreViewModel_Factory(Provider<Context> contextProvider,
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    this.contextProvider = contextProvider;
    this.storeDataCoordinatorProvider = storeDataCoordinatorProvider;
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.storeCacheManagerProvider = storeCacheManagerProvider;
    this.billingManagerProvider = billingManagerProvider;
  }

  @Override
  public StoreViewModel get() {
    // All six parameter types differ, so passing them out of order fails to compile rather than
    // miswiring the view model.
    return newInstance(contextProvider.get(), storeDataCoordinatorProvider.get(), getUserInfoUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), storeCacheManagerProvider.get(), billingManagerProvider.get());
  }

  /**
   * Wraps the six providers without resolving them; nothing is fetched until get is called.
   */
  public static StoreViewModel_Factory create(Provider<Context> contextProvider,
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider,
      Provider<BillingManager> billingManagerProvider) {
    return new StoreViewModel_Factory(contextProvider, storeDataCoordinatorProvider, getUserInfoUseCaseProvider, getPreferenceUseCaseProvider, storeCacheManagerProvider, billingManagerProvider);
  }

  /**
   * Direct construction for callers that already hold all six dependencies, skipping the
   * providers.
   */
  public static StoreViewModel newInstance(Context context,
      StoreDataCoordinator storeDataCoordinator, GetUserInfoUseCase getUserInfoUseCase,
      GetPreferenceUseCase getPreferenceUseCase, StoreCacheManager storeCacheManager,
      BillingManager billingManager) {
    return new StoreViewModel(context, storeDataCoordinator, getUserInfoUseCase, getPreferenceUseCase, storeCacheManager, billingManager);
  }
}
