/*
 * Builds AccountErrorOverlayViewModel for Dagger from four providers: sign-out, device sign-out,
 * log sending and chat-history clearing. The providers are stored when the factory is made and
 * resolved only inside get(). get() hands them to newInstance to call the view model's
 * constructor, producing a new instance per call.
 */
package com.obrono.gcloudbackup.presentation.components;

import com.obrono.gcloudbackup.domain.usecase.ai.ClearChatHistoryUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.SignOutAPIDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountErrorOverlayViewModel_Factory implements Factory<AccountErrorOverlayViewModel> {
  private final Provider<SignOutUseCase> signOutUseCaseProvider;

  /**
   * Holds the SignOutAPIDeviceUseCase provider. It stays second in every parameter and argument
   * list, matching the view model constructor's second parameter.
   */
  private final Provider<SignOutAPIDeviceUseCase> signOutDeviceUseCaseProvider;

  private final Provider<SendLogFileUseCase> sendLogFileUseCaseProvider;

  private final Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider;

  public AccountErrorOverlayViewModel_Factory(Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<SignOutAPIDeviceUseCase> signOutDeviceUseCaseProvider,
      Provider<SendLogFileUseCase> sendLogFileUseCaseProvider,
      Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider) {
    this.signOutUseCaseProvider = signOutUseCaseProvider;
    this.signOutDeviceUseCaseProvider = signOutDeviceUseCaseProvider;
    this.sendLogFileUseCaseProvider = sendLogFileUseCaseProvider;
    this.clearChatHistoryUseCaseProvider = clearChatHistoryUseCaseProvider;
  }

  @Override
  public AccountErrorOverlayViewModel get() {
    // Argument order follows the view model's constructor. All four types differ, so a wrong order
    // is caught at compile time.
    return newInstance(signOutUseCaseProvider.get(), signOutDeviceUseCaseProvider.get(), sendLogFileUseCaseProvider.get(), clearChatHistoryUseCaseProvider.get());
  }

  public static AccountErrorOverlayViewModel_Factory create(
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<SignOutAPIDeviceUseCase> signOutDeviceUseCaseProvider,
      Provider<SendLogFileUseCase> sendLogFileUseCaseProvider,
      Provider<ClearChatHistoryUseCase> clearChatHistoryUseCaseProvider) {
    return new AccountErrorOverlayViewModel_Factory(signOutUseCaseProvider, signOutDeviceUseCaseProvider, sendLogFileUseCaseProvider, clearChatHistoryUseCaseProvider);
  }

  public static AccountErrorOverlayViewModel newInstance(SignOutUseCase signOutUseCase,
      SignOutAPIDeviceUseCase signOutDeviceUseCase, SendLogFileUseCase sendLogFileUseCase,
      ClearChatHistoryUseCase clearChatHistoryUseCase) {
    // Callable directly with already-built use cases. get() funnels through here, so both routes
    // construct the view model the same way.
    return new AccountErrorOverlayViewModel(signOutUseCase, signOutDeviceUseCase, sendLogFileUseCase, clearChatHistoryUseCase);
  }
}
