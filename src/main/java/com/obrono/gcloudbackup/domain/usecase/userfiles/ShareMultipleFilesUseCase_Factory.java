/*
 * Builds ShareMultipleFilesUseCase objects for Dagger's dependency graph. The constructor only
 * stores seven providers, and nothing is resolved until get() runs. get() asks each provider for a
 * value and hands all seven, in constructor order, to newInstance, which calls the use case
 * constructor directly. create() is a static route to the same factory. newInstance builds the use
 * case from objects that are already resolved, with no providers involved.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShareMultipleFilesUseCase_Factory implements Factory<ShareMultipleFilesUseCase> {
  /**
   * Each provider field is read only inside get(). Because providers are kept rather than resolved
   * objects, a lookup happens on every get() call, so whether two use cases share a collaborator
   * depends on how that binding is scoped, not on this class.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider;

  private final Provider<DownloadVideoToTempUseCase> downloadVideoToTempUseCaseProvider;

  private final Provider<DownloadFileUseCase> downloadFileUseCaseProvider;

  private final Provider<GetLargeThumbnailUrlUseCase> getLargeThumbnailUrlUseCaseProvider;

  private final Provider<CreateMultiFileShareIntentUseCase> createMultiFileShareIntentUseCaseProvider;

  private final Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider;

  /**
   * Stores the providers without calling them, so building the factory never triggers construction
   * of any dependency.
   */
  public ShareMultipleFilesUseCase_Factory(Provider<Context> contextProvider,
      Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider,
      Provider<DownloadVideoToTempUseCase> downloadVideoToTempUseCaseProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetLargeThumbnailUrlUseCase> getLargeThumbnailUrlUseCaseProvider,
      Provider<CreateMultiFileShareIntentUseCase> createMultiFileShareIntentUseCaseProvider,
      Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.checkFilesForSharingUseCaseProvider = checkFilesForSharingUseCaseProvider;
    this.downloadVideoToTempUseCaseProvider = downloadVideoToTempUseCaseProvider;
    this.downloadFileUseCaseProvider = downloadFileUseCaseProvider;
    this.getLargeThumbnailUrlUseCaseProvider = getLargeThumbnailUrlUseCaseProvider;
    this.createMultiFileShareIntentUseCaseProvider = createMultiFileShareIntentUseCaseProvider;
    this.getPhotoDetailsUseCaseProvider = getPhotoDetailsUseCaseProvider;
  }

  @Override
  public ShareMultipleFilesUseCase get() {
    // Providers are queried left to right in the order of the ShareMultipleFilesUseCase
    // constructor parameters. If that constructor gains, loses or reorders a parameter, this call,
    // create() and newInstance must all change together.
    return newInstance(contextProvider.get(), checkFilesForSharingUseCaseProvider.get(), downloadVideoToTempUseCaseProvider.get(), downloadFileUseCaseProvider.get(), getLargeThumbnailUrlUseCaseProvider.get(), createMultiFileShareIntentUseCaseProvider.get(), getPhotoDetailsUseCaseProvider.get());
  }

  /**
   * Gives the same result as the public constructor, with an identical argument order.
   */
  public static ShareMultipleFilesUseCase_Factory create(
      Provider<Context> contextProvider,
      Provider<CheckFilesForSharingUseCase> checkFilesForSharingUseCaseProvider,
      Provider<DownloadVideoToTempUseCase> downloadVideoToTempUseCaseProvider,
      Provider<DownloadFileUseCase> downloadFileUseCaseProvider,
      Provider<GetLargeThumbnailUrlUseCase> getLargeThumbnailUrlUseCaseProvider,
      Provider<CreateMultiFileShareIntentUseCase> createMultiFileShareIntentUseCaseProvider,
      Provider<GetPhotoDetailsUseCase> getPhotoDetailsUseCaseProvider) {
    return new ShareMultipleFilesUseCase_Factory(contextProvider, checkFilesForSharingUseCaseProvider, downloadVideoToTempUseCaseProvider, downloadFileUseCaseProvider, getLargeThumbnailUrlUseCaseProvider, createMultiFileShareIntentUseCaseProvider, getPhotoDetailsUseCaseProvider);
  }

  /**
   * Skips the providers entirely and adds no checks of its own, so it can build the use case
   * wherever all seven collaborators are already at hand.
   */
  public static ShareMultipleFilesUseCase newInstance(Context context,
      CheckFilesForSharingUseCase checkFilesForSharingUseCase,
      DownloadVideoToTempUseCase downloadVideoToTempUseCase, DownloadFileUseCase downloadFileUseCase,
      GetLargeThumbnailUrlUseCase getLargeThumbnailUrlUseCase,
      CreateMultiFileShareIntentUseCase createMultiFileShareIntentUseCase,
      GetPhotoDetailsUseCase getPhotoDetailsUseCase) {
    return new ShareMultipleFilesUseCase(context, checkFilesForSharingUseCase, downloadVideoToTempUseCase, downloadFileUseCase, getLargeThumbnailUrlUseCase, createMultiFileShareIntentUseCase, getPhotoDetailsUseCase);
  }
}
