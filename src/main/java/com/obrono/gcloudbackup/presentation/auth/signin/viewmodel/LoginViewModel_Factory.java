/*
 * Builds LoginViewModel for Dagger from six dependency providers. The constructor, or the static
 * create method, only stores the providers. get() later resolves each one and passes the results
 * to newInstance, which calls the LoginViewModel constructor. Nothing is resolved until get()
 * runs, so the factory can exist before its dependencies are created, and each get() call produces
 * a separate view model.
 */
package com.obrono.gcloudbackup.presentation.auth.signin.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.auth.CheckReferralCodeUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.LoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.SocialLoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.settings.SendLogFileUseCase;
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInManager;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * There is one provider per LoginViewModel constructor parameter. Adding a dependency there
   * means adding a field here, a constructor and create parameter, and an argument in both get()
   * and newInstance.
   */
  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<GoogleSignInManager> googleSignInManagerProvider;

  private final Provider<SocialLoginUseCase> socialLoginUseCaseProvider;

  private final Provider<CheckReferralCodeUseCase> checkReferralCodeUseCaseProvider;

  private final Provider<SendLogFileUseCase> sendLogFileUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  public LoginViewModel_Factory(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<GoogleSignInManager> googleSignInManagerProvider,
      Provider<SocialLoginUseCase> socialLoginUseCaseProvider,
      Provider<CheckReferralCodeUseCase> checkReferralCodeUseCaseProvider,
      Provider<SendLogFileUseCase> sendLogFileUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.googleSignInManagerProvider = googleSignInManagerProvider;
    this.socialLoginUseCaseProvider = socialLoginUseCaseProvider;
    this.checkReferralCodeUseCaseProvider = checkReferralCodeUseCaseProvider;
    this.sendLogFileUseCaseProvider = sendLogFileUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  @Override
  public LoginViewModel get() {
    // Resolves the six providers in the same order as newInstance's parameters. All six types
    // differ, so a misordered argument fails to compile instead of wiring in the wrong object.
    return newInstance(loginUseCaseProvider.get(), googleSignInManagerProvider.get(), socialLoginUseCaseProvider.get(), checkReferralCodeUseCaseProvider.get(), sendLogFileUseCaseProvider.get(), networkConnectivityManagerProvider.get());
  }

  public static LoginViewModel_Factory create(Provider<LoginUseCase> loginUseCaseProvider,
      Provider<GoogleSignInManager> googleSignInManagerProvider,
      Provider<SocialLoginUseCase> socialLoginUseCaseProvider,
      Provider<CheckReferralCodeUseCase> checkReferralCodeUseCaseProvider,
      Provider<SendLogFileUseCase> sendLogFileUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    // No provider is checked here, so a null one surfaces only as a NullPointerException when
    // get() later calls it.
    return new LoginViewModel_Factory(loginUseCaseProvider, googleSignInManagerProvider, socialLoginUseCaseProvider, checkReferralCodeUseCaseProvider, sendLogFileUseCaseProvider, networkConnectivityManagerProvider);
  }

  public static LoginViewModel newInstance(LoginUseCase loginUseCase,
      GoogleSignInManager googleSignInManager, SocialLoginUseCase socialLoginUseCase,
      CheckReferralCodeUseCase checkReferralCodeUseCase, SendLogFileUseCase sendLogFileUseCase,
      NetworkConnectivityManager networkConnectivityManager) {
    // Can also be called directly with dependencies already in hand, bypassing providers. get()
    // routes through it, so both paths construct the view model identically.
    return new LoginViewModel(loginUseCase, googleSignInManager, socialLoginUseCase, checkReferralCodeUseCase, sendLogFileUseCase, networkConnectivityManager);
  }
}
