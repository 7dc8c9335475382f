/*
 * Builds EnhancedLoadingViewModel objects for Dagger by keeping one Provider for each of the
 * nineteen constructor dependencies and resolving them only when a view model is requested. The
 * container first calls create, or the constructor, with every provider. It then calls get each
 * time it needs a view model. get pulls one value from each provider and passes them to
 * newInstance, which calls the view model constructor. The fields, the constructor, create, get
 * and newInstance all keep the same nineteen-slot order. The only state is the final provider
 * references, so one factory can serve any number of requests.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel;

import com.obrono.gcloudbackup.data.billing.BillingManager;
import com.obrono.gcloudbackup.data.cache.StoreCacheManager;
import com.obrono.gcloudbackup.data.local.dao.UserFileDao;
import com.obrono.gcloudbackup.data.remote.FirebaseService;
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator;
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository;
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository;
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase;
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionFromServerUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.CreateDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase;
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;
import com.obrono.gcloudbackup.util.DeviceManager;
import com.obrono.gcloudbackup.util.LogoutHandler;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory contract. get is the only method the container needs at injection
 * time; the static methods are there for callers that build the factory or the view model
 * directly.
 */
public final class EnhancedLoadingViewModel_Factory implements Factory<EnhancedLoadingViewModel> {
  /**
   * None of the provider fields is read until get runs, so constructing the factory never triggers
   * construction of a dependency.
   */
  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<CreateDeviceUseCase> createDeviceUseCaseProvider;

  private final Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<FirebaseService> firebaseServiceProvider;

  private final Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  /**
   * The field is named after the constructor parameter cacheRepository, not after its type
   * UserInfoCacheRepository; keep the name in step with that parameter.
   */
  private final Provider<UserInfoCacheRepository> cacheRepositoryProvider;

  /**
   * Named connectivityManager to match the view model's parameter, although the type is
   * NetworkConnectivityManager.
   */
  private final Provider<NetworkConnectivityManager> connectivityManagerProvider;

  /**
   * The Gson instance is injected like any other dependency, so the view model uses whatever
   * configuration the binding supplies.
   */
  private final Provider<Gson> gsonProvider;

  private final Provider<SignOutUseCase> signOutUseCaseProvider;

  private final Provider<LogoutHandler> logoutHandlerProvider;

  private final Provider<GetDataSelectionFromServerUseCase> getDataSelectionFromServerUseCaseProvider;

  private final Provider<DataSelectionRepository> dataSelectionRepositoryProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  private final Provider<BillingManager> billingManagerProvider;

  private final Provider<StoreCacheManager> storeCacheManagerProvider;

  private final Provider<StoreDataCoordinator> storeDataCoordinatorProvider;

  /**
   * userFileDao is the last slot in every argument list of this class; a new dependency must be
   * added at the same position in all five places.
   */
  private final Provider<UserFileDao> userFileDaoProvider;

  /**
   * Stores each provider as given, without checking it. A null provider only shows up as a
   * NullPointerException when get calls it.
   */
  public EnhancedLoadingViewModel_Factory(Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<CreateDeviceUseCase> createDeviceUseCaseProvider,
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<FirebaseService> firebaseServiceProvider,
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserInfoCacheRepository> cacheRepositoryProvider,
      Provider<NetworkConnectivityManager> connectivityManagerProvider, Provider<Gson> gsonProvider,
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<GetDataSelectionFromServerUseCase> getDataSelectionFromServerUseCaseProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider,
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider,
      Provider<UserFileDao> userFileDaoProvider) {
    // The assignments only copy references; their order has no effect, unlike the argument order
    // in get.
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.createDeviceUseCaseProvider = createDeviceUseCaseProvider;
    this.updateDeviceInfoUseCaseProvider = updateDeviceInfoUseCaseProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.firebaseServiceProvider = firebaseServiceProvider;
    this.getUserColdJobsUseCaseProvider = getUserColdJobsUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.gsonProvider = gsonProvider;
    this.signOutUseCaseProvider = signOutUseCaseProvider;
    this.logoutHandlerProvider = logoutHandlerProvider;
    this.getDataSelectionFromServerUseCaseProvider = getDataSelectionFromServerUseCaseProvider;
    this.dataSelectionRepositoryProvider = dataSelectionRepositoryProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.billingManagerProvider = billingManagerProvider;
    this.storeCacheManagerProvider = storeCacheManagerProvider;
    this.storeDataCoordinatorProvider = storeDataCoordinatorProvider;
    this.userFileDaoProvider = userFileDaoProvider;
  }

  /**
   * Called by the container whenever an EnhancedLoadingViewModel is needed, for example once per
   * view model owner.
   */
  @Override
  public EnhancedLoadingViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in the order written. If
    // one of them throws, the later ones are not called and no view model is created. Whether each
    // call returns a new object or a shared one depends on how that provider is bound, not on this
    // code.
    return newInstance(getUserInfoUseCaseProvider.get(), createDeviceUseCaseProvider.get(), updateDeviceInfoUseCaseProvider.get(), deviceManagerProvider.get(), firebaseServiceProvider.get(), getUserColdJobsUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), cacheRepositoryProvider.get(), connectivityManagerProvider.get(), gsonProvider.get(), signOutUseCaseProvider.get(), logoutHandlerProvider.get(), getDataSelectionFromServerUseCaseProvider.get(), dataSelectionRepositoryProvider.get(), getCurrentDeviceUseCaseProvider.get(), billingManagerProvider.get(), storeCacheManagerProvider.get(), storeDataCoordinatorProvider.get(), userFileDaoProvider.get());
  }

  /**
   * Static entry point that the component wiring uses in place of the constructor; it takes the
   * same nineteen providers in the same order and adds no caching.
   */
  public static EnhancedLoadingViewModel_Factory create(
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<CreateDeviceUseCase> createDeviceUseCaseProvider,
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<FirebaseService> firebaseServiceProvider,
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserInfoCacheRepository> cacheRepositoryProvider,
      Provider<NetworkConnectivityManager> connectivityManagerProvider, Provider<Gson> gsonProvider,
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<LogoutHandler> logoutHandlerProvider,
      Provider<GetDataSelectionFromServerUseCase> getDataSelectionFromServerUseCaseProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<BillingManager> billingManagerProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider,
      Provider<StoreDataCoordinator> storeDataCoordinatorProvider,
      Provider<UserFileDao> userFileDaoProvider) {
    // Returns a new factory on every call, so two calls with the same providers give two
    // independent but equivalent factories.
    return new EnhancedLoadingViewModel_Factory(getUserInfoUseCaseProvider, createDeviceUseCaseProvider, updateDeviceInfoUseCaseProvider, deviceManagerProvider, firebaseServiceProvider, getUserColdJobsUseCaseProvider, getPreferenceUseCaseProvider, cacheRepositoryProvider, connectivityManagerProvider, gsonProvider, signOutUseCaseProvider, logoutHandlerProvider, getDataSelectionFromServerUseCaseProvider, dataSelectionRepositoryProvider, getCurrentDeviceUseCaseProvider, billingManagerProvider, storeCacheManagerProvider, storeDataCoordinatorProvider, userFileDaoProvider);
  }

  /**
   * Takes already-resolved dependencies instead of providers, so tests or other factories can
   * build the view model without going through Provider.get.
   */
  public static EnhancedLoadingViewModel newInstance(GetUserInfoUseCase getUserInfoUseCase,
      CreateDeviceUseCase createDeviceUseCase,
      UpdateDeviceInfoUseCase updateDeviceInfoUseCase, DeviceManager deviceManager,
      FirebaseService firebaseService, GetUserColdJobsUseCase getUserColdJobsUseCase,
      GetPreferenceUseCase getPreferenceUseCase, UserInfoCacheRepository cacheRepository,
      NetworkConnectivityManager connectivityManager, Gson gson, SignOutUseCase signOutUseCase,
      LogoutHandler logoutHandler,
      GetDataSelectionFromServerUseCase getDataSelectionFromServerUseCase,
      DataSelectionRepository dataSelectionRepository,
      GetCurrentDeviceUseCase getCurrentDeviceUseCase, BillingManager billingManager,
      StoreCacheManager storeCacheManager, StoreDataCoordinator storeDataCoordinator,
      UserFileDao userFileDao) {
    // Argument order must match EnhancedLoadingViewModel's constructor exactly. Neighbouring slots
    // with the same type would still compile if swapped, so reorder with care.
    return new EnhancedLoadingViewModel(getUserInfoUseCase, createDeviceUseCase, updateDeviceInfoUseCase, deviceManager, firebaseService, getUserColdJobsUseCase, getPreferenceUseCase, cacheRepository, connectivityManager, gson, signOutUseCase, logoutHandler, getDataSelectionFromServerUseCase, dataSelectionRepository, getCurrentDeviceUseCase, billingManager, storeCacheManager, storeDataCoordinator, userFileDao);
  }
}
