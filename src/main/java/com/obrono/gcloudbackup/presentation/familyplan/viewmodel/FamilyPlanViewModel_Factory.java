/*
 * Builds FamilyPlanViewModel objects from five dependencies: the Application, a get-family-plan
 * use case, get-preference and set-preference use cases, and a remove-member use case. Each
 * dependency is held as a Provider. create bundles the providers into a factory. get pulls one
 * value from each provider and passes them to newInstance, which calls the ViewModel constructor
 * with the Application first.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.familyplan.GetFamilyPlanUseCase;
import com.obrono.gcloudbackup.domain.usecase.familyplan.RemoveMemberUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FamilyPlanViewModel_Factory implements Factory<FamilyPlanViewModel> {
  /**
   * The Application is supplied like the other dependencies, through its own provider.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<GetFamilyPlanUseCase> getFamilyPlanUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<RemoveMemberUseCase> removeMemberUseCaseProvider;

  /**
   * All five providers are stored unchanged. Nothing is fetched from them until get runs.
   */
  public FamilyPlanViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetFamilyPlanUseCase> getFamilyPlanUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<RemoveMemberUseCase> removeMemberUseCaseProvider) {
    this.applicationProvider = applicationProvider;
    this.getFamilyPlanUseCaseProvider = getFamilyPlanUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.removeMemberUseCaseProvider = removeMemberUseCaseProvider;
  }

  @Override
  public FamilyPlanViewModel get() {
    // Arguments must follow the constructor's order: Application, family-plan use case,
    // get-preference, set-preference, remove-member. The two preference use cases have different
    // types, so swapping them would not compile. Each call returns a new ViewModel.
    return newInstance(applicationProvider.get(), getFamilyPlanUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), removeMemberUseCaseProvider.get());
  }

  public static FamilyPlanViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetFamilyPlanUseCase> getFamilyPlanUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<RemoveMemberUseCase> removeMemberUseCaseProvider) {
    return new FamilyPlanViewModel_Factory(applicationProvider, getFamilyPlanUseCaseProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, removeMemberUseCaseProvider);
  }

  /**
   * Constructs the ViewModel from values already in hand, with no providers involved.
   */
  public static FamilyPlanViewModel newInstance(Application application,
      GetFamilyPlanUseCase getFamilyPlanUseCase, GetPreferenceUseCase getPreferenceUseCase,
      SetPreferenceUseCase setPreferenceUseCase, RemoveMemberUseCase removeMemberUseCase) {
    return new FamilyPlanViewModel(application, getFamilyPlanUseCase, getPreferenceUseCase, setPreferenceUseCase, removeMemberUseCase);
  }
}
