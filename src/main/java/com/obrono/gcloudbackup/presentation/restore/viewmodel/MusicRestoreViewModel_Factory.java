/*
 * Builds MusicRestoreViewModel objects for Dagger from ten providers stored at construction: the
 * Application, two music-backup listing use cases, a device lookup and mapper, a download-manager
 * use case, two local file path lookups, a download link use case and the connectivity manager.
 * get() asks each provider for a value and hands all ten to newInstance, which calls the view
 * model constructor in the same order. create() builds the factory from providers, while
 * newInstance takes ready objects and skips the providers.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB;
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice;
import com.obrono.gcloudbackup.domain.usecase.restore.GetMusicBackupsByDeviceIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.restore.GetMusicBackupsUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetListLocalFilePathsByIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MusicRestoreViewModel_Factory implements Factory<MusicRestoreViewModel> {
  /**
   * Holding providers defers resolving every dependency to get(); whether repeated calls share an
   * object depends on how each type is bound.
   */
  private final Provider<Application> applicationProvider;

  /**
   * The plain and by-device music backup use cases are separate providers of different types,
   * passed second and third.
   */
  private final Provider<GetMusicBackupsUseCase> getMusicBackupsUseCaseProvider;

  private final Provider<GetMusicBackupsByDeviceIdUseCase> getMusicBackupsByDeviceIdUseCaseProvider;

  private final Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider;

  private final Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  /**
   * Field and parameter names differ from their types here: getFilePathByIdUseCase holds a
   * GetLocalFilePathByIdUseCase, and getFilePathsByIdsUseCase holds a
   * GetListLocalFilePathsByIdUseCase.
   */
  private final Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider;

  private final Provider<GetListLocalFilePathsByIdUseCase> getFilePathsByIdsUseCaseProvider;

  private final Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider;

  /**
   * This is the last provider in every parameter list; a new view model dependency has to be added
   * to the fields, constructor, create, get and newInstance alike.
   */
  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  public MusicRestoreViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetMusicBackupsUseCase> getMusicBackupsUseCaseProvider,
      Provider<GetMusicBackupsByDeviceIdUseCase> getMusicBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider,
      Provider<GetListLocalFilePathsByIdUseCase> getFilePathsByIdsUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    // Providers are stored as given with no null check, so a null one only fails when get() calls
    // it.
    this.applicationProvider = applicationProvider;
    this.getMusicBackupsUseCaseProvider = getMusicBackupsUseCaseProvider;
    this.getMusicBackupsByDeviceIdUseCaseProvider = getMusicBackupsByDeviceIdUseCaseProvider;
    this.getUserDeviceFromDBProvider = getUserDeviceFromDBProvider;
    this.mapUserDeviceToUiDeviceProvider = mapUserDeviceToUiDeviceProvider;
    this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
    this.getFilePathByIdUseCaseProvider = getFilePathByIdUseCaseProvider;
    this.getFilePathsByIdsUseCaseProvider = getFilePathsByIdsUseCaseProvider;
    this.getDownloadLinkUseCaseProvider = getDownloadLinkUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  @Override
  public MusicRestoreViewModel get() {
    // All ten providers are queried on every call, left to right, and each call yields a new view
    // model; the argument order must stay aligned with the constructor's parameters.
    return newInstance(applicationProvider.get(), getMusicBackupsUseCaseProvider.get(), getMusicBackupsByDeviceIdUseCaseProvider.get(), getUserDeviceFromDBProvider.get(), mapUserDeviceToUiDeviceProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), getFilePathByIdUseCaseProvider.get(), getFilePathsByIdsUseCaseProvider.get(), getDownloadLinkUseCaseProvider.get(), networkConnectivityManagerProvider.get());
  }

  public static MusicRestoreViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetMusicBackupsUseCase> getMusicBackupsUseCaseProvider,
      Provider<GetMusicBackupsByDeviceIdUseCase> getMusicBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider,
      Provider<GetListLocalFilePathsByIdUseCase> getFilePathsByIdsUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    // Each call allocates a separate factory, and nothing is cached between calls.
    return new MusicRestoreViewModel_Factory(applicationProvider, getMusicBackupsUseCaseProvider, getMusicBackupsByDeviceIdUseCaseProvider, getUserDeviceFromDBProvider, mapUserDeviceToUiDeviceProvider, downloadFilesWithManagerUseCaseProvider, getFilePathByIdUseCaseProvider, getFilePathsByIdsUseCaseProvider, getDownloadLinkUseCaseProvider, networkConnectivityManagerProvider);
  }

  public static MusicRestoreViewModel newInstance(Application application,
      GetMusicBackupsUseCase getMusicBackupsUseCase,
      GetMusicBackupsByDeviceIdUseCase getMusicBackupsByDeviceIdUseCase,
      GetUserDevicesFromDB getUserDeviceFromDB, MapUserDeviceToUiDevice mapUserDeviceToUiDevice,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      GetLocalFilePathByIdUseCase getFilePathByIdUseCase,
      GetListLocalFilePathsByIdUseCase getFilePathsByIdsUseCase,
      GetDownloadLinkUseCase getDownloadLinkUseCase,
      NetworkConnectivityManager networkConnectivityManager) {
    // Arguments go straight to the constructor without checks, so a null here reaches the view
    // model.
    return new MusicRestoreViewModel(application, getMusicBackupsUseCase, getMusicBackupsByDeviceIdUseCase, getUserDeviceFromDB, mapUserDeviceToUiDevice, downloadFilesWithManagerUseCase, getFilePathByIdUseCase, getFilePathsByIdsUseCase, getDownloadLinkUseCase, networkConnectivityManager);
  }
}
