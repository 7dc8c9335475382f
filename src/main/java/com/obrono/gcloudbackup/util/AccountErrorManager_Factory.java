/*
 * Supplies AccountErrorManager instances by reading a Context and a SetPreferenceUseCase from
 * stored Providers and passing them to the constructor through newInstance. Each get() call
 * constructs a new manager, and this factory keeps no instance of its own.
 */
package com.obrono.gcloudbackup.util;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountErrorManager_Factory implements Factory<AccountErrorManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  public AccountErrorManager_Factory(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
  }

  @Override
  public AccountErrorManager get() {
    // Context is fetched before the preference use case, matching the constructor's parameter
    // order.
    return newInstance(contextProvider.get(), setPreferenceUseCaseProvider.get());
  }

  public static AccountErrorManager_Factory create(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    return new AccountErrorManager_Factory(contextProvider, setPreferenceUseCaseProvider);
  }

  public static AccountErrorManager newInstance(Context context,
      SetPreferenceUseCase setPreferenceUseCase) {
    return new AccountErrorManager(context, setPreferenceUseCase);
  }
}
