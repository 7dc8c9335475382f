/*
 * Builds EditPersonViewModel instances from four providers. The constructor or create stores the
 * providers, and each get() pulls one value from every provider in a fixed order and passes them
 * to newInstance, which calls the view model constructor. Nothing is cached here, so every get()
 * returns a new view model. Whether its dependencies are shared between view models depends on
 * each provider's own binding.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.UpdatePersonInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditPersonViewModel_Factory implements Factory<EditPersonViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<UpdatePersonInfoUseCase> updatePersonInfoUseCaseProvider;

  private final Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public EditPersonViewModel_Factory(Provider<Application> applicationProvider,
      Provider<UpdatePersonInfoUseCase> updatePersonInfoUseCaseProvider,
      Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.updatePersonInfoUseCaseProvider = updatePersonInfoUseCaseProvider;
    this.getGroupedFacesUseCaseProvider = getGroupedFacesUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public EditPersonViewModel get() {
    // Providers are read in the same order as the view model's constructor parameters. A change to
    // that constructor needs the same change to the fields, create and newInstance.
    return newInstance(applicationProvider.get(), updatePersonInfoUseCaseProvider.get(), getGroupedFacesUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static EditPersonViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<UpdatePersonInfoUseCase> updatePersonInfoUseCaseProvider,
      Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new EditPersonViewModel_Factory(applicationProvider, updatePersonInfoUseCaseProvider, getGroupedFacesUseCaseProvider, savedStateHandleProvider);
  }

  /**
   * Static path that skips the providers, for callers that already hold all four dependencies.
   */
  public static EditPersonViewModel newInstance(Application application,
      UpdatePersonInfoUseCase updatePersonInfoUseCase,
      GetGroupedFacesUseCase getGroupedFacesUseCase, SavedStateHandle savedStateHandle) {
    return new EditPersonViewModel(application, updatePersonInfoUseCase, getGroupedFacesUseCase, savedStateHandle);
  }
}
