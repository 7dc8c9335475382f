/*
 * Builds a StoreDataManager for dependency injection by taking a StoreDataCoordinator from its
 * provider and passing it to the constructor.
 */
package com.obrono.gcloudbackup.presentation.store.manager;

import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreDataManager_Factory implements Factory<StoreDataManager> {
  private final Provider<StoreDataCoordinator> storeDataCoordinatorProvider;

  public StoreDataManager_Factory(Provider<StoreDataCoordinator> storeDataCoordinatorProvider) {
    this.storeDataCoordinatorProvider = storeDataCoordinatorProvider;
  }

  @Override
  public StoreDataManager get() {
    // The provider is queried on each call and a new manager is built each time. Any sharing of
    // the coordinator comes from that provider's scope.
    return newInstance(storeDataCoordinatorProvider.get());
  }

  public static StoreDataManager_Factory create(
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider) {
    return new StoreDataManager_Factory(storeDataCoordinatorProvider);
  }

  public static StoreDataManager newInstance(StoreDataCoordinator storeDataCoordinator) {
    return new StoreDataManager(storeDataCoordinator);
  }
}
