/*
 * Builds SharePhotoUseCase objects for Dagger from seven providers: a Context, the two thumbnail
 * URL use cases, the local-path lookup, the download use case, the share-intent builder and the
 * photo-details use case. The constructor only keeps the providers. get() resolves each one at
 * call time and passes the results to newInstance, which invokes the SharePhotoUseCase
 * constructor. create() offers the same construction as a static call.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SharePhotoUseCase_Factory implements Factory<SharePhotoUseCase> {
  private final Provider<Context> contextProvider;

  /**
   * Both the ordinary and the large thumbnail URL use cases are held, and each is resolved on
   * every get(), even though they are distinct bindings.
   */
  private final Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;

  private final Provider<GetLargeThumbnailUrlUseCase> getLargeThumbnailUrlUseCaseProvider;

  private final Provider<GetLocalFilePathByIdUseCase> getLocalFilePathByIdUseCaseProvider;

  private final Provider<DownloadFileUseCase> downloadFileUseCaseProvider;

  private final Provider<CreateShareIntentUseCase> createShareIntentUseCaseProvider;

  private final Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider;

  public SharePhotoUseCase_Factory(Provider<Context> contextProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<GetLargeThumbnailUrlUseCase> getLargeThumbnailUrlUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getLocalFilePathByIdUseCaseProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<CreateShareIntentUseCase> createShareIntentUseCaseProvider,
      Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider) {
    // No provider is invoked here, so wiring the factory costs nothing until a use case is
    // actually requested.
    this.contextProvider = contextProvider;
    this.getThumbnailUrlUseCaseProvider = getThumbnailUrlUseCaseProvider;
    this.getLargeThumbnailUrlUseCaseProvider = getLargeThumbnailUrlUseCaseProvider;
    this.getLocalFilePathByIdUseCaseProvider = getLocalFilePathByIdUseCaseProvider;
    this.downloadFileUseCaseProvider = downloadFileUseCaseProvider;
    this.createShareIntentUseCaseProvider = createShareIntentUseCaseProvider;
    this.getPhotoDetailsUseCaseProvider = getPhotoDetailsUseCaseProvider;
  }

  @Override
  public SharePhotoUseCase get() {
    // The resolved values follow the SharePhotoUseCase constructor order exactly. Changing that
    // constructor means updating this call, create() and newInstance in step.
    return newInstance(contextProvider.get(), getThumbnailUrlUseCaseProvider.get(), getLargeThumbnailUrlUseCaseProvider.get(), getLocalFilePathByIdUseCaseProvider.get(), downloadFileUseCaseProvider.get(), createShareIntentUseCaseProvider.get(), getPhotoDetailsUseCaseProvider.get());
  }

  public static SharePhotoUseCase_Factory create(Provider<Context> contextProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<GetLargeThumbnailUrlUseCase> getLargeThumbnailUrlUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getLocalFilePathByIdUseCaseProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<CreateShareIntentUseCase> createShareIntentUseCaseProvider,
      Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider) {
    return new SharePhotoUseCase_Factory(contextProvider, getThumbnailUrlUseCaseProvider, getLargeThumbnailUrlUseCaseProvider, getLocalFilePathByIdUseCaseProvider, downloadFileUseCaseProvider, createShareIntentUseCaseProvider, getPhotoDetailsUseCaseProvider);
  }

  /**
   * Constructs the use case from objects that are already resolved and bypasses every provider, so
   * callers control exactly which instances are used.
   */
  public static SharePhotoUseCase newInstance(Context context,
      GetThumbnailUrlUseCase getThumbnailUrlUseCase,
      GetLargeThumbnailUrlUseCase getLargeThumbnailUrlUseCase,
      GetLocalFilePathByIdUseCase getLocalFilePathByIdUseCase,
      DownloadFileUseCase downloadFileUseCase, CreateShareIntentUseCase createShareIntentUseCase,
      GetPhotoDetailsUseCase getPhotoDetailsUseCase) {
    return new SharePhotoUseCase(context, getThumbnailUrlUseCase, getLargeThumbnailUrlUseCase, getLocalFilePathByIdUseCase, downloadFileUseCase, createShareIntentUseCase, getPhotoDetailsUseCase);
  }
}
