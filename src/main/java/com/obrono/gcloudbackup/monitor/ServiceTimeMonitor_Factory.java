/*
 * Creates ServiceTimeMonitor objects for Dagger. Three stored Providers supply a Context and the
 * get and set preference use cases, and get() draws from each and hands the results to
 * newInstance.
 */
package com.obrono.gcloudbackup.monitor;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceTimeMonitor_Factory implements Factory<ServiceTimeMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  public ServiceTimeMonitor_Factory(Provider<Context> contextProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
  }

  /**
   * Builds a fresh monitor on every call. The providers are asked left to right, context first,
   * and a failure in any one aborts construction.
   */
  @Override
  public ServiceTimeMonitor get() {
    return newInstance(contextProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get());
  }

  /**
   * Same as calling the constructor: it only stores the Providers and asks none of them for a
   * value.
   */
  public static ServiceTimeMonitor_Factory create(Provider<Context> contextProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    return new ServiceTimeMonitor_Factory(contextProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider);
  }

  /**
   * Path for callers that already hold the three dependencies; the argument order mirrors the
   * ServiceTimeMonitor constructor.
   */
  public static ServiceTimeMonitor newInstance(Context context,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase) {
    return new ServiceTimeMonitor(context, getPreferenceUseCase, setPreferenceUseCase);
  }
}
