/*
 * Assembles AISearchResultsViewModel objects from fifteen injected providers, covering search,
 * chat result updates, thumbnails, sharing, downloads, deletion, favorites, ads and saved state.
 * The constructor or the static create method captures the providers once; they are resolved only
 * when get runs. get pulls one value from each provider and passes them to newInstance, which
 * invokes the view model constructor. Each get call therefore produces a distinct view model.
 * newInstance can also be used on its own when the dependencies are already at hand.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.ai.SearchAIPhotosUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.UpdateChatSearchResultUseCase;
import com.obrono.gcloudbackup.domain.usecase.sharelink.CreateShareLinkUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.CheckFilesForSharingUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesFromServerOnlyUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.SharePhotoUseCase;
import com.obrono.gcloudbackup.util.InterstitialAdUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * As a Dagger Factory it also satisfies Provider<AISearchResultsViewModel>, so injection code can
 * hold it wherever such a provider is expected.
 */
public final class AISearchResultsViewModel_Factory implements Factory<AISearchResultsViewModel> {
  /**
   * Each field holds a provider rather than a resolved object, and all are final. The set of
   * dependencies is therefore fixed once the factory exists, while their values are looked up
   * again on every get call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SearchAIPhotosUseCase> searchAIPhotosUseCaseProvider;

  private final Provider<UpdateChatSearchResultUseCase> updateChatSearchResultUseCaseProvider;

  private final Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;

  private final Provider<SharePhotoUseCase> sharePhotoUseCaseProvider;

  private final Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  private final Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider;

  private final Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider;

  private final Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider;

  private final Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider;

  private final Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider;

  private final Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider;

  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  /**
   * The saved-state handle arrives through a provider like the rest, so this view model receives
   * whichever handle that binding yields at the moment get runs.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only assigns fields; no provider is invoked and no argument is null-checked. A missing
   * provider therefore shows up as a NullPointerException on the first get, not at construction.
   */
  public AISearchResultsViewModel_Factory(Provider<Context> contextProvider,
      Provider<SearchAIPhotosUseCase> searchAIPhotosUseCaseProvider,
      Provider<UpdateChatSearchResultUseCase> updateChatSearchResultUseCaseProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<SharePhotoUseCase> sharePhotoUseCaseProvider,
      Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
      Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider,
      Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider,
      Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider,
      Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider,
      Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider,
      Provider<InterstitialAdUtil> interstitialAdUtilProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contextProvider = contextProvider;
    this.searchAIPhotosUseCaseProvider = searchAIPhotosUseCaseProvider;
    this.updateChatSearchResultUseCaseProvider = updateChatSearchResultUseCaseProvider;
    this.getThumbnailUrlUseCaseProvider = getThumbnailUrlUseCaseProvider;
    this.sharePhotoUseCaseProvider = sharePhotoUseCaseProvider;
    this.shareMultipleFilesUseCaseProvider = shareMultipleFilesUseCaseProvider;
    this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
    this.deleteLocalFilesOnlyUseCaseProvider = deleteLocalFilesOnlyUseCaseProvider;
    this.deleteFilesFromServerOnlyUseCaseProvider = deleteFilesFromServerOnlyUseCaseProvider;
    this.deleteFilesBothUseCaseProvider = deleteFilesBothUseCaseProvider;
    this.setFavoriteUseCaseProvider = setFavoriteUseCaseProvider;
    this.createShareLinkUseCaseProvider = createShareLinkUseCaseProvider;
    this.checkFilesForSharingUseCaseProvider = checkFilesForSharingUseCaseProvider;
    this.interstitialAdUtilProvider = interstitialAdUtilProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public AISearchResultsViewModel get() {
    // Arguments are evaluated left to right, so the providers run in constructor order, from
    // context to saved-state handle, and an exception from any one of them stops the rest. For
    // example, if the ninth provider (server-only deletion) throws, the first eight have already
    // been asked, the last six never are, and no view model is returned.
    return newInstance(contextProvider.get(), searchAIPhotosUseCaseProvider.get(), updateChatSearchResultUseCaseProvider.get(), getThumbnailUrlUseCaseProvider.get(), sharePhotoUseCaseProvider.get(), shareMultipleFilesUseCaseProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), deleteLocalFilesOnlyUseCaseProvider.get(), deleteFilesFromServerOnlyUseCaseProvider.get(), deleteFilesBothUseCaseProvider.get(), setFavoriteUseCaseProvider.get(), createShareLinkUseCaseProvider.get(), checkFilesForSharingUseCaseProvider.get(), interstitialAdUtilProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Mirrors the constructor exactly and returns a fresh factory on each call. Factories built from
   * the same providers still end up with whatever those providers share.
   */
  public static AISearchResultsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SearchAIPhotosUseCase> searchAIPhotosUseCaseProvider,
      Provider<UpdateChatSearchResultUseCase> updateChatSearchResultUseCaseProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<SharePhotoUseCase> sharePhotoUseCaseProvider,
      Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider,
      Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider,
      Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider,
      Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider,
      Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider,
      Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider,
      Provider<InterstitialAdUtil> interstitialAdUtilProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new AISearchResultsViewModel_Factory(contextProvider, searchAIPhotosUseCaseProvider, updateChatSearchResultUseCaseProvider, getThumbnailUrlUseCaseProvider, sharePhotoUseCaseProvider, shareMultipleFilesUseCaseProvider, downloadFilesWithManagerUseCaseProvider, deleteLocalFilesOnlyUseCaseProvider, deleteFilesFromServerOnlyUseCaseProvider, deleteFilesBothUseCaseProvider, setFavoriteUseCaseProvider, createShareLinkUseCaseProvider, checkFilesForSharingUseCaseProvider, interstitialAdUtilProvider, savedStateHandleProvider);
  }

  /**
   * Calls the constructor directly with resolved values. The parameter order must match the
   * AISearchResultsViewModel constructor, and because all fifteen types differ, any drift between
   * the two is caught by the compiler instead of silently swapping arguments.
   */
  public static AISearchResultsViewModel newInstance(Context context,
      SearchAIPhotosUseCase searchAIPhotosUseCase,
      UpdateChatSearchResultUseCase updateChatSearchResultUseCase,
      GetThumbnailUrlUseCase getThumbnailUrlUseCase, SharePhotoUseCase sharePhotoUseCase,
      ShareMultipleFilesUseCase shareMultipleFilesUseCase,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      DeleteLocalFilesOnlyUseCase deleteLocalFilesOnlyUseCase,
      DeleteFilesFromServerOnlyUseCase deleteFilesFromServerOnlyUseCase,
      DeleteFilesBothUseCase deleteFilesBothUseCase, SetFavoriteUseCase setFavoriteUseCase,
      CreateShareLinkUseCase createShareLinkUseCase,
      CheckFilesForSharingUseCase checkFilesForSharingUseCase,
      InterstitialAdUtil interstitialAdUtil, SavedStateHandle savedStateHandle) {
    // No reuse happens here; every call allocates a new view model, so keeping one instance alive
    // is left to the caller of get or newInstance.
    return new AISearchResultsViewModel(context, searchAIPhotosUseCase, updateChatSearchResultUseCase, getThumbnailUrlUseCase, sharePhotoUseCase, shareMultipleFilesUseCase, downloadFilesWithManagerUseCase, deleteLocalFilesOnlyUseCase, deleteFilesFromServerOnlyUseCase, deleteFilesBothUseCase, setFavoriteUseCase, createShareLinkUseCase, checkFilesForSharingUseCase, interstitialAdUtil, savedStateHandle);
  }
}
