/*
 * Builds SignUpViewModel for Dagger from four use-case providers. Construction, directly or via
 * create, just stores the providers. Each get() call resolves all four and forwards them to
 * newInstance, which calls the SignUpViewModel constructor, so every call returns a new view
 * model.
 */
package com.obrono.gcloudbackup.presentation.auth.signup.viewmodel;

import com.obrono.gcloudbackup.domain.usecase.auth.CheckReferralCodeUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.GenerateVerificationCodeUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.RegisterUserUseCase;
import com.obrono.gcloudbackup.domain.usecase.auth.ValidateVerificationCodeUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignUpViewModel_Factory implements Factory<SignUpViewModel> {
  /**
   * Field order mirrors the parameter order that get() and newInstance follow. A new constructor
   * dependency needs a matching field, constructor parameter, create parameter and newInstance
   * argument.
   */
  private final Provider<GenerateVerificationCodeUseCase> generateVerificationCodeUseCaseProvider;

  private final Provider<ValidateVerificationCodeUseCase> validateVerificationCodeUseCaseProvider;

  private final Provider<RegisterUserUseCase> registerUserUseCaseProvider;

  private final Provider<CheckReferralCodeUseCase> checkReferralCodeUseCaseProvider;

  public SignUpViewModel_Factory(
      Provider<GenerateVerificationCodeUseCase> generateVerificationCodeUseCaseProvider,
      Provider<ValidateVerificationCodeUseCase> validateVerificationCodeUseCaseProvider,
      Provider<RegisterUserUseCase> registerUserUseCaseProvider,
      Provider<CheckReferralCodeUseCase> checkReferralCodeUseCaseProvider) {
    this.generateVerificationCodeUseCaseProvider = generateVerificationCodeUseCaseProvider;
    this.validateVerificationCodeUseCaseProvider = validateVerificationCodeUseCaseProvider;
    this.registerUserUseCaseProvider = registerUserUseCaseProvider;
    this.checkReferralCodeUseCaseProvider = checkReferralCodeUseCaseProvider;
  }

  @Override
  public SignUpViewModel get() {
    // Providers are called only here, so their dependencies are obtained when a view model is
    // requested rather than when the factory itself is built.
    return newInstance(generateVerificationCodeUseCaseProvider.get(), validateVerificationCodeUseCaseProvider.get(), registerUserUseCaseProvider.get(), checkReferralCodeUseCaseProvider.get());
  }

  public static SignUpViewModel_Factory create(
      Provider<GenerateVerificationCodeUseCase> generateVerificationCodeUseCaseProvider,
      Provider<ValidateVerificationCodeUseCase> validateVerificationCodeUseCaseProvider,
      Provider<RegisterUserUseCase> registerUserUseCaseProvider,
      Provider<CheckReferralCodeUseCase> checkReferralCodeUseCaseProvider) {
    // Equivalent to the public constructor. No provider is checked, so a null one fails only when
    // get() calls it.
    return new SignUpViewModel_Factory(generateVerificationCodeUseCaseProvider, validateVerificationCodeUseCaseProvider, registerUserUseCaseProvider, checkReferralCodeUseCaseProvider);
  }

  public static SignUpViewModel newInstance(
      GenerateVerificationCodeUseCase generateVerificationCodeUseCase,
      ValidateVerificationCodeUseCase validateVerificationCodeUseCase,
      RegisterUserUseCase registerUserUseCase,
      CheckReferralCodeUseCase checkReferralCodeUseCase) {
    // Constructs the view model from ready-made use cases without any provider. get() itself ends
    // on this path.
    return new SignUpViewModel(generateVerificationCodeUseCase, validateVerificationCodeUseCase, registerUserUseCase, checkReferralCodeUseCase);
  }
}
