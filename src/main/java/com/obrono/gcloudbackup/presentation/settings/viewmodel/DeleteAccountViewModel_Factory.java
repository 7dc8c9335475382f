/*
 * Builds DeleteAccountViewModel instances from seven providers covering the context, account
 * deletion, login, sign-out, user info, Google sign-in and social login dependencies. The
 * constructor only stores the providers. Each get() resolves all seven in declaration order and
 * passes them to newInstance, so every view model receives whatever instances the bindings hand
 * out at that moment. No result is cached here, and a second get() call asks every provider again.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.auth.DeleteAccountUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.LoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.SocialLoginUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;
import com.obrono.gcloudbackup.presentation.auth.signin.GoogleSignInManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeleteAccountViewModel_Factory implements Factory<DeleteAccountViewModel> {
  /**
   * Called first on every get(); if it throws, none of the use case providers are touched.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeleteAccountUseCase> deleteAccountUseCaseProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<SignOutUseCase> signOutUseCaseProvider;

  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<GoogleSignInManager> googleSignInManagerProvider;

  private final Provider<SocialLoginUseCase> socialLoginUseCaseProvider;

  /**
   * Stores the seven providers without validating or calling them, so resolution errors appear
   * only when get() runs.
   */
  public DeleteAccountViewModel_Factory(Provider<Context> contextProvider,
      Provider<DeleteAccountUseCase> deleteAccountUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GoogleSignInManager> googleSignInManagerProvider,
      Provider<SocialLoginUseCase> socialLoginUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.deleteAccountUseCaseProvider = deleteAccountUseCaseProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.signOutUseCaseProvider = signOutUseCaseProvider;
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.googleSignInManagerProvider = googleSignInManagerProvider;
    this.socialLoginUseCaseProvider = socialLoginUseCaseProvider;
  }

  @Override
  public DeleteAccountViewModel get() {
    // Evaluation is left to right, so a failure in signOutUseCaseProvider, for example, means the
    // user info, Google sign-in and social login providers are never asked and no view model is
    // returned.
    return newInstance(contextProvider.get(), deleteAccountUseCaseProvider.get(), loginUseCaseProvider.get(), signOutUseCaseProvider.get(), getUserInfoUseCaseProvider.get(), googleSignInManagerProvider.get(), socialLoginUseCaseProvider.get());
  }

  /**
   * Returns a new factory on every call, taking the providers in the same order as the
   * constructor.
   */
  public static DeleteAccountViewModel_Factory create(Provider<Context> contextProvider,
      Provider<DeleteAccountUseCase> deleteAccountUseCaseProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<SignOutUseCase> signOutUseCaseProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GoogleSignInManager> googleSignInManagerProvider,
      Provider<SocialLoginUseCase> socialLoginUseCaseProvider) {
    return new DeleteAccountViewModel_Factory(contextProvider, deleteAccountUseCaseProvider, loginUseCaseProvider, signOutUseCaseProvider, getUserInfoUseCaseProvider, googleSignInManagerProvider, socialLoginUseCaseProvider);
  }

  /**
   * Builds the view model from ready instances with no provider involved; all seven parameter
   * types differ, so a reordering here surfaces as a compile error.
   */
  public static DeleteAccountViewModel newInstance(Context context,
      DeleteAccountUseCase deleteAccountUseCase, LoginUseCase loginUseCase,
      SignOutUseCase signOutUseCase, GetUserInfoUseCase getUserInfoUseCase,
      GoogleSignInManager googleSignInManager, SocialLoginUseCase socialLoginUseCase) {
    return new DeleteAccountViewModel(context, deleteAccountUseCase, loginUseCase, signOutUseCase, getUserInfoUseCase, googleSignInManager, socialLoginUseCase);
  }
}
