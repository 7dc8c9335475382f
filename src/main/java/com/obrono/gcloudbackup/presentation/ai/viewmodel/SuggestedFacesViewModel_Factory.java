/*
 * Builds SuggestedFacesViewModel instances for injection. The constructor or create stores four
 * providers, and each get pulls one value from each provider and passes them to newInstance, which
 * calls the view model constructor. newInstance also works on its own with ready objects. The
 * arguments keep the order application, suggested-faces use case, grouping use case, saved state
 * handle, matching the view model constructor.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.ai.GetSuggestedFacesUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GroupFacesUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SuggestedFacesViewModel_Factory implements Factory<SuggestedFacesViewModel> {
  /**
   * Storing providers defers resolving every dependency until get is called.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<GetSuggestedFacesUseCase> getSuggestedFacesUseCaseProvider;

  private final Provider<GroupFacesUseCase> groupFacesUseCaseProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public SuggestedFacesViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetSuggestedFacesUseCase> getSuggestedFacesUseCaseProvider,
      Provider<GroupFacesUseCase> groupFacesUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.getSuggestedFacesUseCaseProvider = getSuggestedFacesUseCaseProvider;
    this.groupFacesUseCaseProvider = groupFacesUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public SuggestedFacesViewModel get() {
    // All four providers are asked again on each call; whether successive view models share a use
    // case instance is decided by that provider's scope.
    return newInstance(applicationProvider.get(), getSuggestedFacesUseCaseProvider.get(), groupFacesUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static SuggestedFacesViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<GetSuggestedFacesUseCase> getSuggestedFacesUseCaseProvider,
      Provider<GroupFacesUseCase> groupFacesUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new SuggestedFacesViewModel_Factory(applicationProvider, getSuggestedFacesUseCaseProvider, groupFacesUseCaseProvider, savedStateHandleProvider);
  }

  public static SuggestedFacesViewModel newInstance(Application application,
      GetSuggestedFacesUseCase getSuggestedFacesUseCase, GroupFacesUseCase groupFacesUseCase,
      SavedStateHandle savedStateHandle) {
    // The constructor receives arguments by position, so any change to its parameter list must be
    // mirrored here and in get.
    return new SuggestedFacesViewModel(application, getSuggestedFacesUseCase, groupFacesUseCase, savedStateHandle);
  }
}
