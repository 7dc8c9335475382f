/*
 * Builds DocumentsRestoreViewModel for Dagger from ten dependency providers. These cover the
 * application, backup lookups overall and by device, user devices and their UI mapping, file
 * download, local file paths, download links and network state. The constructor, or create, stores
 * the providers. Each get call resolves every provider and hands the values to newInstance, which
 * calls the view model constructor. Sharing of dependency objects between view models depends on
 * how each provider is bound.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB;
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice;
import com.obrono.gcloudbackup.domain.usecase.restore.GetDocumentsBackupsByDeviceIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.restore.GetDocumentsBackupsUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetDownloadLinkUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetListLocalFilePathsByIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DocumentsRestoreViewModel_Factory implements Factory<DocumentsRestoreViewModel> {
  // The providers are held so each dependency is resolved per request, not when the factory is
  // built.
  private final Provider<Application> applicationProvider;

  private final Provider<GetDocumentsBackupsUseCase> getDocumentsBackupsUseCaseProvider;

  private final Provider<GetDocumentsBackupsByDeviceIdUseCase> getDocumentsBackupsByDeviceIdUseCaseProvider;

  private final Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider;

  private final Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  // This field holds the provider for GetLocalFilePathByIdUseCase, whatever its name suggests. It
  // fills the seventh constructor argument.
  private final Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider;

  // Provider for GetListLocalFilePathsByIdUseCase. It fills the eighth argument, right after the
  // single-path use case.
  private final Provider<GetListLocalFilePathsByIdUseCase> getLocalFilePathsByIdsUseCaseProvider;

  private final Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  // Stores each provider without a null check. A null provider surfaces as an exception only when
  // get is called.
  public DocumentsRestoreViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetDocumentsBackupsUseCase> getDocumentsBackupsUseCaseProvider,
      Provider<GetDocumentsBackupsByDeviceIdUseCase> getDocumentsBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider,
      Provider<GetListLocalFilePathsByIdUseCase> getLocalFilePathsByIdsUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.getDocumentsBackupsUseCaseProvider = getDocumentsBackupsUseCaseProvider;
    this.getDocumentsBackupsByDeviceIdUseCaseProvider = getDocumentsBackupsByDeviceIdUseCaseProvider;
    this.getUserDeviceFromDBProvider = getUserDeviceFromDBProvider;
    this.mapUserDeviceToUiDeviceProvider = mapUserDeviceToUiDeviceProvider;
    this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
    this.getFilePathByIdUseCaseProvider = getFilePathByIdUseCaseProvider;
    this.getLocalFilePathsByIdsUseCaseProvider = getLocalFilePathsByIdsUseCaseProvider;
    this.getDownloadLinkUseCaseProvider = getDownloadLinkUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  // Returns a new view model on each call. The ten providers are asked left to right, from
  // application to network manager. An exception from any provider stops the build before the
  // later providers are asked.
  @Override
  public DocumentsRestoreViewModel get() {
    return newInstance(applicationProvider.get(), getDocumentsBackupsUseCaseProvider.get(), getDocumentsBackupsByDeviceIdUseCaseProvider.get(), getUserDeviceFromDBProvider.get(), mapUserDeviceToUiDeviceProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), getFilePathByIdUseCaseProvider.get(), getLocalFilePathsByIdsUseCaseProvider.get(), getDownloadLinkUseCaseProvider.get(), networkConnectivityManagerProvider.get());
  }

  // Static form of the constructor, taking the providers in the same order.
  public static DocumentsRestoreViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetDocumentsBackupsUseCase> getDocumentsBackupsUseCaseProvider,
      Provider<GetDocumentsBackupsByDeviceIdUseCase> getDocumentsBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider,
      Provider<GetListLocalFilePathsByIdUseCase> getLocalFilePathsByIdsUseCaseProvider,
      Provider<GetDownloadLinkUseCase> getDownloadLinkUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    return new DocumentsRestoreViewModel_Factory(applicationProvider, getDocumentsBackupsUseCaseProvider, getDocumentsBackupsByDeviceIdUseCaseProvider, getUserDeviceFromDBProvider, mapUserDeviceToUiDeviceProvider, downloadFilesWithManagerUseCaseProvider, getFilePathByIdUseCaseProvider, getLocalFilePathsByIdsUseCaseProvider, getDownloadLinkUseCaseProvider, networkConnectivityManagerProvider);
  }

  // Direct construction from ready values. All ten parameter types differ, so misordering them
  // against the view model constructor is a compile error rather than a silent miswiring.
  public static DocumentsRestoreViewModel newInstance(Application application,
      GetDocumentsBackupsUseCase getDocumentsBackupsUseCase,
      GetDocumentsBackupsByDeviceIdUseCase getDocumentsBackupsByDeviceIdUseCase,
      GetUserDevicesFromDB getUserDeviceFromDB, MapUserDeviceToUiDevice mapUserDeviceToUiDevice,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      GetLocalFilePathByIdUseCase getFilePathByIdUseCase,
      GetListLocalFilePathsByIdUseCase getLocalFilePathsByIdsUseCase,
      GetDownloadLinkUseCase getDownloadLinkUseCase,
      NetworkConnectivityManager networkConnectivityManager) {
    return new DocumentsRestoreViewModel(application, getDocumentsBackupsUseCase, getDocumentsBackupsByDeviceIdUseCase, getUserDeviceFromDB, mapUserDeviceToUiDevice, downloadFilesWithManagerUseCase, getFilePathByIdUseCase, getLocalFilePathsByIdsUseCase, getDownloadLinkUseCase, networkConnectivityManager);
  }
}
