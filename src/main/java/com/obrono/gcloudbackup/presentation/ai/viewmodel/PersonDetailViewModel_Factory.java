/*
 * Creates PersonDetailViewModel instances from fifteen providers: a Context, the person-photo and
 * person-info use cases, file actions such as thumbnails, sharing, downloading, three deletion
 * variants and favourites, share-link creation and a sharing check, an interstitial ad helper and
 * a SavedStateHandle. The providers are only held until get() runs, when each is read exactly once
 * and the results are passed, in a fixed order, through newInstance into the view model
 * constructor. No view model is kept, so every get() produces a new one. Whether its dependencies
 * are shared across view models is decided by each provider's binding, not here.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonPhotosUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.UpdatePersonInfoUseCase;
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

public final class PersonDetailViewModel_Factory implements Factory<PersonDetailViewModel> {
  private final Provider<Context> contextProvider;

  /**
   * Person-specific use cases come right after the Context and ahead of the file action use cases,
   * in every list in this class.
   */
  private final Provider<GetPersonPhotosUseCase> getPersonPhotosUseCaseProvider;

  private final Provider<UpdatePersonInfoUseCase> updatePersonInfoUseCaseProvider;

  private final Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;

  private final Provider<SharePhotoUseCase> sharePhotoUseCaseProvider;

  private final Provider<ShareMultipleFilesUseCase> shareMultipleFilesUseCaseProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  /**
   * Three deletion use cases are held as separate providers and reach the view model as three
   * separate arguments, in local-only, server-only, both order.
   */
  private final Provider<DeleteLocalFilesOnlyUseCase> deleteLocalFilesOnlyUseCaseProvider;

  private final Provider<DeleteFilesFromServerOnlyUseCase> deleteFilesFromServerOnlyUseCaseProvider;

  private final Provider<DeleteFilesBothUseCase> deleteFilesBothUseCaseProvider;

  /**
   * The favourite, share-link and sharing-check use cases follow the deletion trio and precede the
   * ad helper in every list.
   */
  private final Provider<SetFavoriteUseCase> setFavoriteUseCaseProvider;

  private final Provider<CreateShareLinkUseCase> createShareLinkUseCaseProvider;

  private final Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider;

  /**
   * The ad helper provider is read on each get() like the use cases, so whether it is shared
   * across view models depends on its binding.
   */
  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  /**
   * Kept last, matching its position in every parameter list below.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  /**
   * Only stores the providers, so no dependency is created until get(). The parameter order is the
   * contract with create and with any code that calls this constructor.
   */
  public PersonDetailViewModel_Factory(Provider<Context> contextProvider,
      Provider<GetPersonPhotosUseCase> getPersonPhotosUseCaseProvider,
      Provider<UpdatePersonInfoUseCase> updatePersonInfoUseCaseProvider,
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
    // Provider types are invariant and each field has a different type argument. As a result,
    // passing two providers in swapped positions fails to compile rather than wiring the wrong use
    // case.
    this.contextProvider = contextProvider;
    this.getPersonPhotosUseCaseProvider = getPersonPhotosUseCaseProvider;
    this.updatePersonInfoUseCaseProvider = updatePersonInfoUseCaseProvider;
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
  public PersonDetailViewModel get() {
    // Reads all fifteen providers left to right, so any dependency whose provider builds a new
    // object is created at this moment, once per view model. The argument order must stay aligned
    // with newInstance and the PersonDetailViewModel constructor. Adding, removing or reordering a
    // constructor parameter requires the same edit to the fields, this constructor, get, create
    // and newInstance.
    return newInstance(contextProvider.get(), getPersonPhotosUseCaseProvider.get(), updatePersonInfoUseCaseProvider.get(), getThumbnailUrlUseCaseProvider.get(), sharePhotoUseCaseProvider.get(), shareMultipleFilesUseCaseProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), deleteLocalFilesOnlyUseCaseProvider.get(), deleteFilesFromServerOnlyUseCaseProvider.get(), deleteFilesBothUseCaseProvider.get(), setFavoriteUseCaseProvider.get(), createShareLinkUseCaseProvider.get(), checkFilesForSharingUseCaseProvider.get(), interstitialAdUtilProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Equivalent to the constructor. Each call wraps the given providers in a new factory, so two
   * calls with the same providers still give two factory objects.
   */
  public static PersonDetailViewModel_Factory create(Provider<Context> contextProvider,
      Provider<GetPersonPhotosUseCase> getPersonPhotosUseCaseProvider,
      Provider<UpdatePersonInfoUseCase> updatePersonInfoUseCaseProvider,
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
    return new PersonDetailViewModel_Factory(contextProvider, getPersonPhotosUseCaseProvider, updatePersonInfoUseCaseProvider, getThumbnailUrlUseCaseProvider, sharePhotoUseCaseProvider, shareMultipleFilesUseCaseProvider, downloadFilesWithManagerUseCaseProvider, deleteLocalFilesOnlyUseCaseProvider, deleteFilesFromServerOnlyUseCaseProvider, deleteFilesBothUseCaseProvider, setFavoriteUseCaseProvider, createShareLinkUseCaseProvider, checkFilesForSharingUseCaseProvider, interstitialAdUtilProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model straight from ready instances, bypassing every provider. get() uses this
   * as its last step, and other code can use it when it already holds all fifteen dependencies.
   */
  public static PersonDetailViewModel newInstance(Context context,
      GetPersonPhotosUseCase getPersonPhotosUseCase, UpdatePersonInfoUseCase updatePersonInfoUseCase,
      GetThumbnailUrlUseCase getThumbnailUrlUseCase, SharePhotoUseCase sharePhotoUseCase,
      ShareMultipleFilesUseCase shareMultipleFilesUseCase,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      DeleteLocalFilesOnlyUseCase deleteLocalFilesOnlyUseCase,
      DeleteFilesFromServerOnlyUseCase deleteFilesFromServerOnlyUseCase,
      DeleteFilesBothUseCase deleteFilesBothUseCase, SetFavoriteUseCase setFavoriteUseCase,
      CreateShareLinkUseCase createShareLinkUseCase,
      CheckFilesForSharingUseCase checkFilesForSharingUseCase, InterstitialAdUtil interstitialAdUtil,
      SavedStateHandle savedStateHandle) {
    return new PersonDetailViewModel(context, getPersonPhotosUseCase, updatePersonInfoUseCase, getThumbnailUrlUseCase, sharePhotoUseCase, shareMultipleFilesUseCase, downloadFilesWithManagerUseCase, deleteLocalFilesOnlyUseCase, deleteFilesFromServerOnlyUseCase, deleteFilesBothUseCase, setFavoriteUseCase, createShareLinkUseCase, checkFilesForSharingUseCase, interstitialAdUtil, savedStateHandle);
  }
}
