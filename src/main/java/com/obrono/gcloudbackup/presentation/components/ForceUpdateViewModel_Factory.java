/*
 * Builds ForceUpdateViewModel for Dagger from a single CheckAppUpdateUseCase provider. The
 * provider is stored at construction and resolved only when get() runs, which passes the result to
 * newInstance, so each call yields a new view model.
 */
package com.obrono.gcloudbackup.presentation.components;

import com.obrono.gcloudbackup.domain.usecase.user.CheckAppUpdateUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForceUpdateViewModel_Factory implements Factory<ForceUpdateViewModel> {
  private final Provider<CheckAppUpdateUseCase> checkAppUpdateUseCaseProvider;

  public ForceUpdateViewModel_Factory(
      Provider<CheckAppUpdateUseCase> checkAppUpdateUseCaseProvider) {
    this.checkAppUpdateUseCaseProvider = checkAppUpdateUseCaseProvider;
  }

  @Override
  public ForceUpdateViewModel get() {
    // Calling the provider here, not in the constructor, delays obtaining the use case until a
    // view model is requested.
    return newInstance(checkAppUpdateUseCaseProvider.get());
  }

  public static ForceUpdateViewModel_Factory create(
      Provider<CheckAppUpdateUseCase> checkAppUpdateUseCaseProvider) {
    return new ForceUpdateViewModel_Factory(checkAppUpdateUseCaseProvider);
  }

  public static ForceUpdateViewModel newInstance(CheckAppUpdateUseCase checkAppUpdateUseCase) {
    return new ForceUpdateViewModel(checkAppUpdateUseCase);
  }
}
