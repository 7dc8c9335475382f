/*
 * Builds LoadingViewModel objects for Dagger from sixteen providers. It also injects an Android
 * Context alongside the use cases, repositories and DAO. Construction only stores the providers.
 * get resolves all sixteen, in declaration order, and passes them to newInstance, which calls the
 * LoadingViewModel constructor. The field order, both constructors' parameter lists, create and
 * get must stay aligned slot for slot.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.data.local.dao.UserFileDao;
import com.obrono.gcloudbackup.data.remote.FirebaseService;
import com.obrono.gcloudbackup.domain.repository.AlbumRepository;
import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.repository.UserDataRepository;
import com.obrono.gcloudbackup.domain.usecase.database.ClearDatabaseUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.ConnectDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.CreateDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase;
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserFlagsUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;
import com.obrono.gcloudbackup.util.DeviceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Same Factory contract as the other view model factory here, but with a different dependency set,
 * including GetUserFlagsUseCase, ConnectDeviceUseCase, SetPreferenceUseCase and
 * ClearDatabaseUseCase.
 */
public final class LoadingViewModel_Factory implements Factory<LoadingViewModel> {
  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<CreateDeviceUseCase> createDeviceUseCaseProvider;

  private final Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider;

  /**
   * GetUserFlagsUseCase sits fourth in every argument list, between the device update and
   * DeviceManager slots.
   */
  private final Provider<GetUserFlagsUseCase> getUserFlagsUseCaseProvider;

  private final Provider<DeviceManager> deviceManagerProvider;

  private final Provider<FirebaseService> firebaseServiceProvider;

  private final Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider;

  private final Provider<ConnectDeviceUseCase> connectDeviceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  /**
   * userFileDao is the eleventh slot here, unlike the other factory where it comes last; positions
   * are not shared between the two classes.
   */
  private final Provider<UserFileDao> userFileDaoProvider;

  private final Provider<ClearDatabaseUseCase> clearDatabaseUseCaseProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  private final Provider<AlbumRepository> albumRepositoryProvider;

  private final Provider<UserDataRepository> userDataRepositoryProvider;

  /**
   * The Context comes from a provider, so which Context the view model receives is decided by the
   * binding, not by this factory.
   */
  private final Provider<Context> contextProvider;

  /**
   * Stores the sixteen providers without resolving or checking them; any failure to build a
   * dependency happens later, inside get.
   */
  public LoadingViewModel_Factory(Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<CreateDeviceUseCase> createDeviceUseCaseProvider,
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<GetUserFlagsUseCase> getUserFlagsUseCaseProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<FirebaseService> firebaseServiceProvider,
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider,
      Provider<ConnectDeviceUseCase> connectDeviceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserFileDao> userFileDaoProvider,
      Provider<ClearDatabaseUseCase> clearDatabaseUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<AlbumRepository> albumRepositoryProvider,
      Provider<UserDataRepository> userDataRepositoryProvider, Provider<Context> contextProvider) {
    // Plain reference copies; nothing is resolved yet.
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.createDeviceUseCaseProvider = createDeviceUseCaseProvider;
    this.updateDeviceInfoUseCaseProvider = updateDeviceInfoUseCaseProvider;
    this.getUserFlagsUseCaseProvider = getUserFlagsUseCaseProvider;
    this.deviceManagerProvider = deviceManagerProvider;
    this.firebaseServiceProvider = firebaseServiceProvider;
    this.getUserColdJobsUseCaseProvider = getUserColdJobsUseCaseProvider;
    this.connectDeviceUseCaseProvider = connectDeviceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.userFileDaoProvider = userFileDaoProvider;
    this.clearDatabaseUseCaseProvider = clearDatabaseUseCaseProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
    this.albumRepositoryProvider = albumRepositoryProvider;
    this.userDataRepositoryProvider = userDataRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  /**
   * Invoked by the container for each LoadingViewModel request; nothing is cached between calls.
   */
  @Override
  public LoadingViewModel get() {
    // Providers are called left to right, from getUserInfoUseCase through context. An exception
    // from any one of them stops the rest and no view model is returned.
    return newInstance(getUserInfoUseCaseProvider.get(), createDeviceUseCaseProvider.get(), updateDeviceInfoUseCaseProvider.get(), getUserFlagsUseCaseProvider.get(), deviceManagerProvider.get(), firebaseServiceProvider.get(), getUserColdJobsUseCaseProvider.get(), connectDeviceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), userFileDaoProvider.get(), clearDatabaseUseCaseProvider.get(), fileRepositoryProvider.get(), albumRepositoryProvider.get(), userDataRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static factory with the same sixteen providers in the same order as the constructor; each call
   * returns a new factory.
   */
  public static LoadingViewModel_Factory create(
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<CreateDeviceUseCase> createDeviceUseCaseProvider,
      Provider<UpdateDeviceInfoUseCase> updateDeviceInfoUseCaseProvider,
      Provider<GetUserFlagsUseCase> getUserFlagsUseCaseProvider,
      Provider<DeviceManager> deviceManagerProvider,
      Provider<FirebaseService> firebaseServiceProvider,
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider,
      Provider<ConnectDeviceUseCase> connectDeviceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<UserFileDao> userFileDaoProvider,
      Provider<ClearDatabaseUseCase> clearDatabaseUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider,
      Provider<AlbumRepository> albumRepositoryProvider,
      Provider<UserDataRepository> userDataRepositoryProvider, Provider<Context> contextProvider) {
    return new LoadingViewModel_Factory(getUserInfoUseCaseProvider, createDeviceUseCaseProvider, updateDeviceInfoUseCaseProvider, getUserFlagsUseCaseProvider, deviceManagerProvider, firebaseServiceProvider, getUserColdJobsUseCaseProvider, connectDeviceUseCaseProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, userFileDaoProvider, clearDatabaseUseCaseProvider, fileRepositoryProvider, albumRepositoryProvider, userDataRepositoryProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds the sixteen dependencies build the view model without
   * providers, for example in a test.
   */
  public static LoadingViewModel newInstance(GetUserInfoUseCase getUserInfoUseCase,
      CreateDeviceUseCase createDeviceUseCase, UpdateDeviceInfoUseCase updateDeviceInfoUseCase,
      GetUserFlagsUseCase getUserFlagsUseCase, DeviceManager deviceManager,
      FirebaseService firebaseService, GetUserColdJobsUseCase getUserColdJobsUseCase,
      ConnectDeviceUseCase connectDeviceUseCase, GetPreferenceUseCase getPreferenceUseCase,
      SetPreferenceUseCase setPreferenceUseCase, UserFileDao userFileDao,
      ClearDatabaseUseCase clearDatabaseUseCase, FileRepository fileRepository,
      AlbumRepository albumRepository, UserDataRepository userDataRepository, Context context) {
    // The argument order has to match LoadingViewModel's constructor; several slots are use cases
    // of different types, so the compiler catches most swaps, but not all.
    return new LoadingViewModel(getUserInfoUseCase, createDeviceUseCase, updateDeviceInfoUseCase, getUserFlagsUseCase, deviceManager, firebaseService, getUserColdJobsUseCase, connectDeviceUseCase, getPreferenceUseCase, setPreferenceUseCase, userFileDao, clearDatabaseUseCase, fileRepository, albumRepository, userDataRepository, context);
  }
}
