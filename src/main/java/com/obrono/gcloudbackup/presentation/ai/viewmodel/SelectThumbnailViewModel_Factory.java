/*
 * Builds SelectThumbnailViewModel instances for dependency injection. The constructor or create
 * stores four providers, and each get call takes one value from every provider and hands them to
 * newInstance, which calls the view model constructor. newInstance can also be called directly
 * with ready objects, bypassing the providers. The arguments keep the order application,
 * person-photos use case, thumbnail-URL use case, saved state handle, which must match the view
 * model constructor.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonPhotosUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetThumbnailUrlUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectThumbnailViewModel_Factory implements Factory<SelectThumbnailViewModel> {
  /**
   * Providers are held instead of values, so each dependency is resolved only when get runs, not
   * when the factory is built.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<GetPersonPhotosUseCase> getPersonPhotosUseCaseProvider;

  private final Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public SelectThumbnailViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetPersonPhotosUseCase> getPersonPhotosUseCaseProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.getPersonPhotosUseCaseProvider = getPersonPhotosUseCaseProvider;
    this.getThumbnailUrlUseCaseProvider = getThumbnailUrlUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public SelectThumbnailViewModel get() {
    // Every call queries all four providers again, so whether two view models share a dependency
    // depends on how that provider is scoped, not on this class.
    return newInstance(applicationProvider.get(), getPersonPhotosUseCaseProvider.get(), getThumbnailUrlUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static SelectThumbnailViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<GetPersonPhotosUseCase> getPersonPhotosUseCaseProvider,
      Provider<GetThumbnailUrlUseCase> getThumbnailUrlUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SelectThumbnailViewModel_Factory(applicationProvider, getPersonPhotosUseCaseProvider, getThumbnailUrlUseCaseProvider, savedStateHandleProvider);
  }

  public static SelectThumbnailViewModel newInstance(Application application,
      GetPersonPhotosUseCase getPersonPhotosUseCase,
      GetThumbnailUrlUseCase getThumbnailUrlUseCase, SavedStateHandle savedStateHandle) {
    // Arguments reach the constructor by position, so adding, dropping or reordering a constructor
    // parameter means changing this signature and the call in get together.
    return new SelectThumbnailViewModel(application, getPersonPhotosUseCase, getThumbnailUrlUseCase, savedStateHandle);
  }
}
