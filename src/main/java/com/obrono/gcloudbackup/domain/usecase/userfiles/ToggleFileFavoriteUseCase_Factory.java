/*
 * Supplies ToggleFileFavoriteUseCase to Dagger. Its only dependency is a FileRepository, which
 * get() pulls from its provider and passes through newInstance to the use case constructor.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles;

import com.obrono.gcloudbackup.domain.repository.FileRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToggleFileFavoriteUseCase_Factory implements Factory<ToggleFileFavoriteUseCase> {
  private final Provider<FileRepository> fileRepositoryProvider;

  public ToggleFileFavoriteUseCase_Factory(Provider<FileRepository> fileRepositoryProvider) {
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  @Override
  public ToggleFileFavoriteUseCase get() {
    // The repository is fetched at each call, so repository sharing follows that binding's scope.
    return newInstance(fileRepositoryProvider.get());
  }

  public static ToggleFileFavoriteUseCase_Factory create(
      Provider<FileRepository> fileRepositoryProvider) {
    return new ToggleFileFavoriteUseCase_Factory(fileRepositoryProvider);
  }

  public static ToggleFileFavoriteUseCase newInstance(FileRepository fileRepository) {
    return new ToggleFileFavoriteUseCase(fileRepository);
  }
}
