/*
 * Builds SettingsViewModel from eleven providers, covering the context, preferences, sign-out, log
 * files, consent, language lookup and chat history. create() or the constructor captures the
 * providers once. Each get() then resolves all of them and hands the values to newInstance, which
 * calls the view model constructor in the same order. The factory holds no other state, so it can
 * be asked repeatedly and returns a new view model each time, while the sharing of dependencies is
 * left to their own bindings.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.application.ConsentManager;
import com.obrono.gcloudbackup.domain.usecase.ai.ClearChatHistoryUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.SignOutAPIDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.locale.GetAvailableLanguagesUseCase;
import com.obrono.gcloudbackup.domain.usecase.locale.GetCurrentLanguageUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.settings.ArchiveLogFilesUseCase;
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase;
import com.obrono.gcloudbackup.util.LogHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  /**
   * Each field holds one provider and is read only in get(). The fields are final, so the set of
   * dependencies is fixed once the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SignOutUseCase> signOutUseCaseProvider;

  /**
   * Holds a SignOutAPIDeviceUseCase provider, and its value fills the fourth constructor argument.
   */
  private final Provider<SignOutAPIDeviceUseCase> signOutDeviceUseCaseProvider;

  private final Provider<SendLogFileUseCase> sendLogFileUseCaseProvider;

  private final Provider<ArchiveLogFilesUseCase> archiveLogFilesUseCaseProvider;

  private final Provider<LogHelper> logHelperProvider;

  private final Provider<ConsentManager> consentManagerProvider;

  private final Provider<GetAvailableLanguagesUseCase> getAvailableLanguagesUseCaseProvider;

  private final Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider;

  private final Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider;

  /**
   * Parameters and assignments follow the order of the SettingsViewModel constructor. Adding a
   * dependency means changing this list, create(), get() and newInstance together. Every parameter
   * type is distinct, so a misordered argument fails to compile instead of silently swapping
   * values.
   */
  public SettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<SignOutAPIDeviceUseCase> signOutDeviceUseCaseProvider,
      Provider<SendLogFileUseCase> sendLogFileUseCaseProvider,
      Provider<ArchiveLogFilesUseCase> archiveLogFilesUseCaseProvider,
      Provider<LogHelper> logHelperProvider, Provider<ConsentManager> consentManagerProvider,
      Provider<GetAvailableLanguagesUseCase> getAvailableLanguagesUseCaseProvider,
      Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider,
      Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.signOutUseCaseProvider = signOutUseCaseProvider;
    this.signOutDeviceUseCaseProvider = signOutDeviceUseCaseProvider;
    this.sendLogFileUseCaseProvider = sendLogFileUseCaseProvider;
    this.archiveLogFilesUseCaseProvider = archiveLogFilesUseCaseProvider;
    this.logHelperProvider = logHelperProvider;
    this.consentManagerProvider = consentManagerProvider;
    this.getAvailableLanguagesUseCaseProvider = getAvailableLanguagesUseCaseProvider;
    this.getCurrentLanguageUseCaseProvider = getCurrentLanguageUseCaseProvider;
    this.clearChatHistoryUseCaseProvider = clearChatHistoryUseCaseProvider;
  }

  /**
   * Java evaluates the arguments left to right, so the providers are asked from contextProvider
   * through clearChatHistoryUseCaseProvider. If the sixth provider throws, for example, the first
   * five values are dropped, the last five are never requested and no view model is made.
   */
  @Override
  public SettingsViewModel get() {
    return newInstance(contextProvider.get(), getPreferenceUseCaseProvider.get(), signOutUseCaseProvider.get(), signOutDeviceUseCaseProvider.get(), sendLogFileUseCaseProvider.get(), archiveLogFilesUseCaseProvider.get(), logHelperProvider.get(), consentManagerProvider.get(), getAvailableLanguagesUseCaseProvider.get(), getCurrentLanguageUseCaseProvider.get(), clearChatHistoryUseCaseProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the key-set factories, which share a single
   * instance.
   */
  public static SettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<SignOutAPIDeviceUseCase> signOutDeviceUseCaseProvider,
      Provider<SendLogFileUseCase> sendLogFileUseCaseProvider,
      Provider<ArchiveLogFilesUseCase> archiveLogFilesUseCaseProvider,
      Provider<LogHelper> logHelperProvider, Provider<ConsentManager> consentManagerProvider,
      Provider<GetAvailableLanguagesUseCase> getAvailableLanguagesUseCaseProvider,
      Provider<GetCurrentLanguageUseCase> getCurrentLanguageUseCaseProvider,
      Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider) {
    return new SettingsViewModel_Factory(contextProvider, getPreferenceUseCaseProvider, signOutUseCaseProvider, signOutDeviceUseCaseProvider, sendLogFileUseCaseProvider, archiveLogFilesUseCaseProvider, logHelperProvider, consentManagerProvider, getAvailableLanguagesUseCaseProvider, getCurrentLanguageUseCaseProvider, clearChatHistoryUseCaseProvider);
  }

  /**
   * Takes resolved values instead of providers, so a caller already holding all eleven
   * dependencies can build the view model directly. It does no checks of its own.
   */
  public static SettingsViewModel newInstance(Context context,
      GetPreferenceUseCase getPreferenceUseCase, SignOutUseCase signOutUseCase,
      SignOutAPIDeviceUseCase signOutDeviceUseCase, SendLogFileUseCase sendLogFileUseCase,
      ArchiveLogFilesUseCase archiveLogFilesUseCase, LogHelper logHelper,
      ConsentManager consentManager, GetAvailableLanguagesUseCase getAvailableLanguagesUseCase,
      GetCurrentLanguageUseCase getCurrentLanguageUseCase,
      ClearChatHistoryUseCase clearChatHistoryUseCase) {
    return new SettingsViewModel(context, getPreferenceUseCase, signOutUseCase, signOutDeviceUseCase, sendLogFileUseCase, archiveLogFilesUseCase, logHelper, consentManager, getAvailableLanguagesUseCase, getCurrentLanguageUseCase, clearChatHistoryUseCase);
  }
}
