/*
 * Creates PeopleViewModel instances from an application provider and six use case providers. The
 * seven providers are fixed at construction, either directly or through create. Each get() reads
 * every provider once, in declared order, then hands the values to newInstance, which forwards
 * them to the view model constructor. Nothing is stored between calls, so two get() calls yield
 * two distinct view models, which may or may not share use case objects depending on how each
 * provider is bound.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.ai.CombinePersonsUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.DeleteGroupUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.DeletePersonsUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetGroupedFacesUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.GetPersonListUseCase;
import com.obrono.gcloudbackup.domain.usecase.ai.SetPersonHiddenUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PeopleViewModel_Factory implements Factory<PeopleViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<GetPersonListUseCase> getPersonListUseCaseProvider;

  private final Provider<CombinePersonsUseCase> combinePersonsUseCaseProvider;

  private final Provider<SetPersonHiddenUseCase> setPersonHiddenUseCaseProvider;

  private final Provider<DeletePersonsUseCase> deletePersonsUseCaseProvider;

  private final Provider<DeleteGroupUseCase> deleteGroupUseCaseProvider;

  private final Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider;

  public PeopleViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetPersonListUseCase> getPersonListUseCaseProvider,
      Provider<CombinePersonsUseCase> combinePersonsUseCaseProvider,
      Provider<SetPersonHiddenUseCase> setPersonHiddenUseCaseProvider,
      Provider<DeletePersonsUseCase> deletePersonsUseCaseProvider,
      Provider<DeleteGroupUseCase> deleteGroupUseCaseProvider,
      Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider) {
    // Providers are only stored here and none is called until get() runs, so building the factory
    // creates no use case.
    this.applicationProvider = applicationProvider;
    this.getPersonListUseCaseProvider = getPersonListUseCaseProvider;
    this.combinePersonsUseCaseProvider = combinePersonsUseCaseProvider;
    this.setPersonHiddenUseCaseProvider = setPersonHiddenUseCaseProvider;
    this.deletePersonsUseCaseProvider = deletePersonsUseCaseProvider;
    this.deleteGroupUseCaseProvider = deleteGroupUseCaseProvider;
    this.getGroupedFacesUseCaseProvider = getGroupedFacesUseCaseProvider;
  }

  @Override
  public PeopleViewModel get() {
    // The argument order here, in create and in newInstance must match the PeopleViewModel
    // constructor, with GetGroupedFacesUseCase last in all of them.
    return newInstance(applicationProvider.get(), getPersonListUseCaseProvider.get(), combinePersonsUseCaseProvider.get(), setPersonHiddenUseCaseProvider.get(), deletePersonsUseCaseProvider.get(), deleteGroupUseCaseProvider.get(), getGroupedFacesUseCaseProvider.get());
  }

  /**
   * Static factory with the same parameter order as the constructor. Each call returns a new
   * factory object wrapping the given providers.
   */
  public static PeopleViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetPersonListUseCase> getPersonListUseCaseProvider,
      Provider<CombinePersonsUseCase> combinePersonsUseCaseProvider,
      Provider<SetPersonHiddenUseCase> setPersonHiddenUseCaseProvider,
      Provider<DeletePersonsUseCase> deletePersonsUseCaseProvider,
      Provider<DeleteGroupUseCase> deleteGroupUseCaseProvider,
      Provider<GetGroupedFacesUseCase> getGroupedFacesUseCaseProvider) {
    return new PeopleViewModel_Factory(applicationProvider, getPersonListUseCaseProvider, combinePersonsUseCaseProvider, setPersonHiddenUseCaseProvider, deletePersonsUseCaseProvider, deleteGroupUseCaseProvider, getGroupedFacesUseCaseProvider);
  }

  /**
   * Builds the view model from ready instances without touching any provider. get() finishes this
   * way, and other code can use it to construct a view model directly.
   */
  public static PeopleViewModel newInstance(Application application,
      GetPersonListUseCase getPersonListUseCase, CombinePersonsUseCase combinePersonsUseCase,
      SetPersonHiddenUseCase setPersonHiddenUseCase, DeletePersonsUseCase deletePersonsUseCase,
      DeleteGroupUseCase deleteGroupUseCase, GetGroupedFacesUseCase getGroupedFacesUseCase) {
    return new PeopleViewModel(application, getPersonListUseCase, combinePersonsUseCase, setPersonHiddenUseCase, deletePersonsUseCase, deleteGroupUseCase, getGroupedFacesUseCase);
  }
}
