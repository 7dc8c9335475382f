/*
 * Assembles PhotoViewerViewModel for Dagger from twelve providers: an Android Context, the
 * SavedStateHandle, eight use cases for favorites, sharing, share links, downloading, three kinds
 * of deletion and photo details, an ad manager and a network connectivity manager. The constructor
 * and create() only store the providers. get() pulls one value from each and hands them to
 * newInstance, which calls the view model constructor in the same argument order. That single
 * order runs through the fields, the constructor, create(), get() and newInstance, so adding or
 * removing a dependency means changing all six places in step.
 */
package com.obrono.gcloudbackup.presentation.photoviewer;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.application.AdMobManager;
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetPhotoDetailsUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoViewerViewModel_Factory implements Factory<PhotoViewerViewModel> {
  /**
   * Supplies the Context passed first to the view model. The factory never reads it itself, so the
   * binding behind this provider decides which Context is used.
   */
  private final Provider<Context> contextProvider;

  /**
   * In Hilt's view model setup this handle belongs to the view model being created, so the value
   * it yields is tied to one screen instance and is not shared.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider;

  private final Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider;

  private final Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  /**
   * The three delete use cases cover local only, server only, and both. Each has its own type, so
   * each provider feeds exactly one constructor parameter, in that order.
   */
  private final Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider;

  private final Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider;

  private final Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider;

  private final Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider;

  /**
   * The ad and connectivity managers come last in every parameter list, after all the use cases.
   */
  private final Provider<AdMobManager> adMobManagerProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  /**
   * Stores each provider without calling it, so building the factory creates no dependency; every
   * dependency waits until get() runs.
   */
  public PhotoViewerViewModel_Factory(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider,
      Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider,
      Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
      Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider,
      Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider,
      Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider,
      Provider<AdMobManager> adMobManagerProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    this.contextProvider = contextProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.setFavoriteUseCaseProvider = setFavoriteUseCaseProvider;
    this.shareMultipleFilesUseCaseProvider = shareMultipleFilesUseCaseProvider;
    this.createShareLinkUseCaseProvider = createShareLinkUseCaseProvider;
    this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
    this.deleteLocalFilesOnlyUseCaseProvider = deleteLocalFilesOnlyUseCaseProvider;
    this.deleteFilesFromServerOnlyUseCaseProvider = deleteFilesFromServerOnlyUseCaseProvider;
    this.deleteFilesBothUseCaseProvider = deleteFilesBothUseCaseProvider;
    this.getPhotoDetailsUseCaseProvider = getPhotoDetailsUseCaseProvider;
    this.adMobManagerProvider = adMobManagerProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  @Override
  public PhotoViewerViewModel get() {
    // Each call fetches all twelve dependencies from their providers and yields a new view model.
    // Java evaluates the arguments left to right, so the providers are queried in declaration
    // order, from the context first to the network connectivity manager last.
    return newInstance(contextProvider.get(), savedStateHandleProvider.get(), setFavoriteUseCaseProvider.get(), shareMultipleFilesUseCaseProvider.get(), createShareLinkUseCaseProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), deleteLocalFilesOnlyUseCaseProvider.get(), deleteFilesFromServerOnlyUseCaseProvider.get(), deleteFilesBothUseCaseProvider.get(), getPhotoDetailsUseCaseProvider.get(), adMobManagerProvider.get(), networkConnectivityManagerProvider.get());
  }

  /**
   * Static shortcut to the constructor with the same parameter order. It returns a factory rather
   * than a view model.
   */
  public static PhotoViewerViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider,
      Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider,
      Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
      Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider,
      Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider,
      Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider,
      Provider<AdMobManager> adMobManagerProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    return new PhotoViewerViewModel_Factory(contextProvider, savedStateHandleProvider, setFavoriteUseCaseProvider, shareMultipleFilesUseCaseProvider, createShareLinkUseCaseProvider, downloadFilesWithManagerUseCaseProvider, deleteLocalFilesOnlyUseCaseProvider, deleteFilesFromServerOnlyUseCaseProvider, deleteFilesBothUseCaseProvider, getPhotoDetailsUseCaseProvider, adMobManagerProvider, networkConnectivityManagerProvider);
  }

  /**
   * Lets a caller that already holds every dependency build the view model without any providers.
   * get() also goes through here, so both paths construct the view model the same way.
   */
  public static PhotoViewerViewModel newInstance(Context context, SavedStateHandle savedStateHandle,
      SetFavoriteUseCase setFavoriteUseCase, ShareMultipleFilesUseCase shareMultipleFilesUseCase,
      CreateShareLinkUseCase createShareLinkUseCase,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      DeleteLocalFilesOnlyUseCase deleteLocalFilesOnlyUseCase,
      DeleteFilesFromServerOnlyUseCase deleteFilesFromServerOnlyUseCase,
      DeleteFilesBothUseCase deleteFilesBothUseCase, GetPhotoDetailsUseCase getPhotoDetailsUseCase,
      AdMobManager adMobManager, NetworkConnectivityManager networkConnectivityManager) {
    return new PhotoViewerViewModel(context, savedStateHandle, setFavoriteUseCase, shareMultipleFilesUseCase, createShareLinkUseCase, downloadFilesWithManagerUseCase, deleteLocalFilesOnlyUseCase, deleteFilesFromServerOnlyUseCase, deleteFilesBothUseCase, getPhotoDetailsUseCase, adMobManager, networkConnectivityManager);
  }
}
