/*
 * Builds LanguageSelectionViewModel instances from three locale use case providers: available
 * languages, current language and setting the app language. The constructor stores the providers.
 * Each get() resolves all three in that order and passes them to newInstance, creating a new view
 * model per call with nothing cached in the factory.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.locale.GetAvailableLanguagesUseCase;
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase;
import com.obrono.gcloudbackup.domain.usecase.locale.SetAppLanguageUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LanguageSelectionViewModel_Factory implements Factory<LanguageSelectionViewModel> {
  private final Provider<GetAvailableLanguagesUseCase> getAvailableLanguagesUseCaseProvider;

  private final Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider;

  /**
   * Resolved last, so it is requested only after both lookup providers have returned without
   * throwing.
   */
  private final Provider<SetAppLanguageUseCase> setAppLanguageUseCaseProvider;

  public LanguageSelectionViewModel_Factory(
      Provider<GetAvailableLanguagesUseCase> getAvailableLanguagesUseCaseProvider,
      Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider,
      Provider<SetAppLanguageUseCase> setAppLanguageUseCaseProvider) {
    this.getAvailableLanguagesUseCaseProvider = getAvailableLanguagesUseCaseProvider;
    this.getCurrentLanguageUseCaseProvider = getCurrentLanguageUseCaseProvider;
    this.setAppLanguageUseCaseProvider = setAppLanguageUseCaseProvider;
  }

  @Override
  public LanguageSelectionViewModel get() {
    // Left-to-right evaluation means a failure in getCurrentLanguageUseCaseProvider stops the call
    // before setAppLanguageUseCaseProvider is asked and before any view model exists.
    return newInstance(getAvailableLanguagesUseCaseProvider.get(), getCurrentLanguageUseCaseProvider.get(), setAppLanguageUseCaseProvider.get());
  }

  /**
   * Returns a new factory on every call, with providers in the same order as the constructor.
   */
  public static LanguageSelectionViewModel_Factory create(
      Provider<GetAvailableLanguagesUseCase> getAvailableLanguagesUseCaseProvider,
      Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider,
      Provider<SetAppLanguageUseCase> setAppLanguageUseCaseProvider) {
    return new LanguageSelectionViewModel_Factory(getAvailableLanguagesUseCaseProvider, getCurrentLanguageUseCaseProvider, setAppLanguageUseCaseProvider);
  }

  /**
   * Builds the view model from ready use cases without providers; the three parameter types
   * differ, so an order mismatch with the constructor fails to compile.
   */
  public static LanguageSelectionViewModel newInstance(
      GetAvailableLanguagesUseCase getAvailableLanguagesUseCase,
      GetCurrentLanguageUseCase getCurrentLanguageUseCase,
      SetAppLanguageUseCase setAppLanguageUseCase) {
    return new LanguageSelectionViewModel(getAvailableLanguagesUseCase, getCurrentLanguageUseCase, setAppLanguageUseCase);
  }
}
