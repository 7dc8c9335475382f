/*
 * Builds ColdJobsDetailsViewModel for Dagger from four providers: job-details lookup, download
 * through a manager, local file path lookup by id, and a SavedStateHandle. Each get() resolves all
 * four providers and forwards the results to newInstance, which calls the constructor in the same
 * argument order. create() is the static entry point and only wraps the providers in a new
 * factory.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.files.GetJobDetailsUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetLocalFilePathByIdUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ColdJobsDetailsViewModel_Factory implements Factory<ColdJobsDetailsViewModel> {
  private final Provider<GetJobDetailsUseCase> getJobDetailsUseCaseProvider;

  private final Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider;

  private final Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider;

  /**
   * The saved state handle is drawn from its provider like the use cases, so every view model gets
   * whatever handle that provider returns at construction time.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ColdJobsDetailsViewModel_Factory(
      Provider<GetJobDetailsUseCase> getJobDetailsUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.getJobDetailsUseCaseProvider = getJobDetailsUseCaseProvider;
    this.downloadFilesWithManagerUseCaseProvider = downloadFilesWithManagerUseCaseProvider;
    this.getFilePathByIdUseCaseProvider = getFilePathByIdUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ColdJobsDetailsViewModel get() {
    // Resolves the providers left to right, one value per provider on each call, and passes them
    // in the constructor's order: job details, download, file path, saved state.
    return newInstance(getJobDetailsUseCaseProvider.get(), downloadFilesWithManagerUseCaseProvider.get(), getFilePathByIdUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static ColdJobsDetailsViewModel_Factory create(
      Provider<GetJobDetailsUseCase> getJobDetailsUseCaseProvider,
      Provider<DownloadFilesWithManagerUseCase> downloadFilesWithManagerUseCaseProvider,
      Provider<GetLocalFilePathByIdUseCase> getFilePathByIdUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ColdJobsDetailsViewModel_Factory(getJobDetailsUseCaseProvider, downloadFilesWithManagerUseCaseProvider, getFilePathByIdUseCaseProvider, savedStateHandleProvider);
  }

  /**
   * Builds the view model from dependencies that are already resolved, bypassing the providers
   * entirely.
   */
  public static ColdJobsDetailsViewModel newInstance(GetJobDetailsUseCase getJobDetailsUseCase,
      DownloadFilesWithManagerUseCase downloadFilesWithManagerUseCase,
      GetLocalFilePathByIdUseCase getFilePathByIdUseCase, SavedStateHandle savedStateHandle) {
    return new ColdJobsDetailsViewModel(getJobDetailsUseCase, downloadFilesWithManagerUseCase, getFilePathByIdUseCase, savedStateHandle);
  }
}
