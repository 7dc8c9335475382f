/*
 * Builds UnmergeFacesViewModel instances for injection. Five providers are stored by the
 * constructor or create, and each get call draws one value from each of them and passes the lot to
 * newInstance, which invokes the view model constructor. newInstance can be called directly with
 * ready objects. The arguments keep the order application, grouped-faces use case, batch ungroup
 * use case, dissolve-group use case, saved state handle, which must match the view model
 * constructor.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import com.obrono.gcloudbackup.domain.usecase.ai.DissolveGroupUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.UngroupFacesBatchUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UnmergeFacesViewModel_Factory implements Factory<UnmergeFacesViewModel> {
  /**
   * Providers are kept rather than resolved values, so nothing is fetched until get runs.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider;

  private final Provider<UngroupFacesBatchUseCase> ungroupFacesBatchUseCaseProvider;

  private final Provider<DissolveGroupUseCase> dissolveGroupUseCaseProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public UnmergeFacesViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider,
      Provider<UngroupFacesBatchUseCase> ungroupFacesBatchUseCaseProvider,
      Provider<DissolveGroupUseCase> dissolveGroupUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.applicationProvider = applicationProvider;
    this.getGroupedFacesUseCaseProvider = getGroupedFacesUseCaseProvider;
    this.ungroupFacesBatchUseCaseProvider = ungroupFacesBatchUseCaseProvider;
    this.dissolveGroupUseCaseProvider = dissolveGroupUseCaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public UnmergeFacesViewModel get() {
    // Each call queries all five providers anew, so two view models share a use case only if its
    // provider is scoped to return the same object.
    return newInstance(applicationProvider.get(), getGroupedFacesUseCaseProvider.get(), ungroupFacesBatchUseCaseProvider.get(), dissolveGroupUseCaseProvider.get(), savedStateHandleProvider.get());
  }

  public static UnmergeFacesViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider,
      Provider<UngroupFacesBatchUseCase> ungroupFacesBatchUseCaseProvider,
      Provider<DissolveGroupUseCase> dissolveGroupUseCaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    // Static entry point equivalent to the constructor, taking the providers in the same order.
    return new UnmergeFacesViewModel_Factory(applicationProvider, getGroupedFacesUseCaseProvider, ungroupFacesBatchUseCaseProvider, dissolveGroupUseCaseProvider, savedStateHandleProvider);
  }

  public static UnmergeFacesViewModel newInstance(Application application,
      GetGroupedFacesUseCase getGroupedFacesUseCase,
      UngroupFacesBatchUseCase ungroupFacesBatchUseCase,
      DissolveGroupUseCase dissolveGroupUseCase, SavedStateHandle savedStateHandle) {
    // The constructor gets its arguments positionally; if its parameter list changes, this
    // signature and the call in get have to change together.
    return new UnmergeFacesViewModel(application, getGroupedFacesUseCase, ungroupFacesBatchUseCase, dissolveGroupUseCase, savedStateHandle);
  }
}
