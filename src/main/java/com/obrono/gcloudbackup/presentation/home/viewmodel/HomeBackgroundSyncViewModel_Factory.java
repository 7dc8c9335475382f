/*
 * Builds HomeBackgroundSyncViewModel instances for Dagger from seventeen dependency providers. The
 * constructor only stores the providers. Each get() asks every provider for a value and passes the
 * values to newInstance, which calls the view model constructor. create is a static way to build
 * the factory from the same providers. The factory keeps no state besides the providers, so every
 * get() returns a new view model. Whether the dependencies inside it are shared depends on how
 * each provider was bound.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.data.remote.FirebaseService;
import com.obrono.gcloudbackup.domain.repository.AlbumRepository;
import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.repository.UserDataRepository;
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository;
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase;
import com.obrono.gcloudbackup.domain.usecase.database.ClearDatabaseUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.CreateDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase;
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;
import com.obrono.gcloudbackup.util.DeviceManager;
import com.obrono.gcloudbackup.util.LogoutEventBus;
import com.google.gson.Gson;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Implements Dagger's Factory, which is a javax.inject Provider, so the object graph can hand this
 * out wherever a Provider of HomeBackgroundSyncViewModel is needed.
 */
public final class HomeBackgroundSyncViewModel_Factory implements Factory<HomeBackgroundSyncViewModel> {
  /**
   * Every field holds a Provider rather than an instance, so no dependency is resolved until get()
   * runs, and each run resolves all of them again.
   */
  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider;

  private final Provider<AlbumsUseCase> albumsUseCaseProvider;

  private final Provider<CreateDeviceUseCase> createDeviceUseCaseProvider;

  private final Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider;

  private final Provider<UserInfoCacheRepository> cacheRepositoryProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<FirebaseService> firebaseServiceProvider;

  private final Provider<LogoutEventBus> logoutEventBusProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<ClearDatabaseUseCase> clearDatabaseUseCaseProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<AlbumRepository> albumRepositoryProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  private final Provider<Context> contextProvider;

  /**
   * Only stores the seventeen references and calls none of them, so building the factory creates
   * no dependency; the parameter order here must match create and the field list.
   */
  public HomeBackgroundSyncViewModel_Factory(Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider,
      Provider<AlbumsUseCase> albumsUseCaseProvider,
      Provider<CreateDeviceUseCase> createDeviceUseCaseProvider,
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<UserInfoCacheRepository> cacheRepositoryProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<FirebaseService> firebaseServiceProvider,
      Provider<LogoutEventBus> logoutEventBusProvider, Provider<Gson> gsonProvider,
      Provider<ClearDatabaseUseCase> clearDatabaseUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<AlbumRepository> albumRepositoryProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserDataRepository> userDataRepositoryProvider, Provider<Context> contextProvider) {
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.getUserColdJobsUseCaseProvider = getUserColdJobsUseCaseProvider;
    this.albumsUseCaseProvider = albumsUseCaseProvider;
    this.createDeviceUseCaseProvider = createDeviceUseCaseProvider;
    this.updateDeviceInfoUseCaseProvider = updateDeviceInfoUseCaseProvider;
    this.cacheRepositoryProvider = cacheRepositoryProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.firebaseServiceProvider = firebaseServiceProvider;
    this.logoutEventBusProvider = logoutEventBusProvider;
    this.gsonProvider = gsonProvider;
    this.clearDatabaseUseCaseProvider = clearDatabaseUseCaseProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.albumRepositoryProvider = albumRepositoryProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public HomeBackgroundSyncViewModel get() {
    // Resolves the providers left to right in declaration order and passes the results by
    // position, so each argument must sit in the same slot as the matching newInstance parameter;
    // if any provider's get() throws, the exception propagates and no view model is built.
    return newInstance(getUserInfoUseCaseProvider.get(), getUserColdJobsUseCaseProvider.get(), albumsUseCaseProvider.get(), createDeviceUseCaseProvider.get(), updateDeviceInfoUseCaseProvider.get(), cacheRepositoryProvider.get(), deviceManagerProvider.get(), firebaseServiceProvider.get(), logoutEventBusProvider.get(), gsonProvider.get(), clearDatabaseUseCaseProvider.get(), fileRepositoryProvider.get(), albumRepositoryProvider.get(), setPreferenceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), userDataRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static equivalent of the constructor that returns a new factory on every call, unlike the key
   * factories below, which share one instance.
   */
  public static HomeBackgroundSyncViewModel_Factory create(
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider,
      Provider<AlbumsUseCase> albumsUseCaseProvider,
      Provider<CreateDeviceUseCase> createDeviceUseCaseProvider,
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<UserInfoCacheRepository> cacheRepositoryProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<FirebaseService> firebaseServiceProvider,
      Provider<LogoutEventBus> logoutEventBusProvider, Provider<Gson> gsonProvider,
      Provider<ClearDatabaseUseCase> clearDatabaseUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<AlbumRepository> albumRepositoryProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<UserDataRepository> userDataRepositoryProvider, Provider<Context> contextProvider) {
    // Forwards the providers in the same order as the constructor's parameters.
    return new HomeBackgroundSyncViewModel_Factory(getUserInfoUseCaseProvider, getUserColdJobsUseCaseProvider, albumsUseCaseProvider, createDeviceUseCaseProvider, updateDeviceInfoUseCaseProvider, cacheRepositoryProvider, deviceManagerProvider, firebaseServiceProvider, logoutEventBusProvider, gsonProvider, clearDatabaseUseCaseProvider, fileRepositoryProvider, albumRepositoryProvider, setPreferenceUseCaseProvider, getPreferenceUseCaseProvider, userDataRepositoryProvider, contextProvider);
  }

  /**
   * Builds the view model straight from values that are already resolved, skipping the providers,
   * so a caller holding instances can construct it the same way get() does.
   */
  public static HomeBackgroundSyncViewModel newInstance(GetUserInfoUseCase getUserInfoUseCase,
      GetUserColdJobsUseCase getUserColdJobsUseCase, AlbumsUseCase albumsUseCase,
      CreateDeviceUseCase createDeviceUseCase, UpdateDeviceInfoUseCase updateDeviceInfoUseCase,
      UserInfoCacheRepository cacheRepository, DeviceManager deviceManager,
      FirebaseService firebaseService, LogoutEventBus logoutEventBus, Gson gson,
      ClearDatabaseUseCase clearDatabaseUseCase, FileRepository fileRepository,
      AlbumRepository albumRepository, SetPreferenceUseCase setPreferenceUseCase,
      GetPreferenceUseCase getPreferenceUseCase, UserDataRepository userDataRepository,
      Context context) {
    // Argument order mirrors the HomeBackgroundSyncViewModel constructor; adding or reordering a
    // dependency there means updating this call, get(), create and the constructor together.
    return new HomeBackgroundSyncViewModel(getUserInfoUseCase, getUserColdJobsUseCase, albumsUseCase, createDeviceUseCase, updateDeviceInfoUseCase, cacheRepository, deviceManager, firebaseService, logoutEventBus, gson, clearDatabaseUseCase, fileRepository, albumRepository, setPreferenceUseCase, getPreferenceUseCase, userDataRepository, context);
  }
}
