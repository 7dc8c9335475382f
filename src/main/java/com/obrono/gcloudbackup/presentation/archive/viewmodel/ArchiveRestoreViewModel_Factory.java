/*
 * Creates ArchiveRestoreViewModel objects for Dagger. It pulls the cold-jobs use case from a
 * stored provider and hands it to the constructor through newInstance; create() and the
 * constructor only store that provider.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ArchiveRestoreViewModel_Factory implements Factory<ArchiveRestoreViewModel> {
  private final Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider;

  public ArchiveRestoreViewModel_Factory(
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider) {
    this.getUserColdJobsUseCaseProvider = getUserColdJobsUseCaseProvider;
  }

  @Override
  public ArchiveRestoreViewModel get() {
    // Asks the provider on every call, so each get() yields a new view model, while whether the
    // use case itself is shared depends on how it is bound.
    return newInstance(getUserColdJobsUseCaseProvider.get());
  }

  public static ArchiveRestoreViewModel_Factory create(
      Provider<GetUserColdJobsUseCase> getUserColdJobsUseCaseProvider) {
    return new ArchiveRestoreViewModel_Factory(getUserColdJobsUseCaseProvider);
  }

  public static ArchiveRestoreViewModel newInstance(GetUserColdJobsUseCase getUserColdJobsUseCase) {
    return new ArchiveRestoreViewModel(getUserColdJobsUseCase);
  }
}
