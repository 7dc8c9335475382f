/*
 * Builds StoreUserInfoManager for dependency injection. get draws a GetUserInfoUseCase and a
 * GetPreferenceUseCase from their providers and passes them to the constructor through
 * newInstance.
 */
package com.obrono.gcloudbackup.presentation.store.manager;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreUserInfoManager_Factory implements Factory<StoreUserInfoManager> {
  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  public StoreUserInfoManager_Factory(Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
  }

  @Override
  public StoreUserInfoManager get() {
    // Arguments follow constructor order, with the user info use case first and the preference use
    // case second. Both providers are resolved anew on each call.
    return newInstance(getUserInfoUseCaseProvider.get(), getPreferenceUseCaseProvider.get());
  }

  public static StoreUserInfoManager_Factory create(
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    return new StoreUserInfoManager_Factory(getUserInfoUseCaseProvider, getPreferenceUseCaseProvider);
  }

  /**
   * Static entry point that skips the providers, for callers that already hold both use cases.
   */
  public static StoreUserInfoManager newInstance(GetUserInfoUseCase getUserInfoUseCase,
      GetPreferenceUseCase getPreferenceUseCase) {
    return new StoreUserInfoManager(getUserInfoUseCase, getPreferenceUseCase);
  }
}
