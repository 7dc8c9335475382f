/*
 * Builds LegacyPermissionWizardViewModel objects for Dagger. It stores providers for the context,
 * the set-preference and get-preference use cases, and the backup permission manager. get() draws
 * one value from each provider per call and passes them to newInstance, which calls the
 * constructor. create() mirrors the constructor, and newInstance builds the view model from values
 * the caller already holds.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.legacy;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LegacyPermissionWizardViewModel_Factory implements Factory<LegacyPermissionWizardViewModel> {
  /**
   * All four provider fields are final and assigned once in the constructor, so repeated get()
   * calls share them but nothing else.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<BackupPermissionManager> backupPermissionManagerProvider;

  public LegacyPermissionWizardViewModel_Factory(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider) {
    this.contextProvider = contextProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.backupPermissionManagerProvider = backupPermissionManagerProvider;
  }

  @Override
  public LegacyPermissionWizardViewModel get() {
    // The providers are called left to right in constructor-parameter order. If one throws, no
    // view model is created. Otherwise each call returns a fresh view model object.
    return newInstance(contextProvider.get(), setPreferenceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), backupPermissionManagerProvider.get());
  }

  public static LegacyPermissionWizardViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider) {
    return new LegacyPermissionWizardViewModel_Factory(contextProvider, setPreferenceUseCaseProvider, getPreferenceUseCaseProvider, backupPermissionManagerProvider);
  }

  /**
   * The argument order must match the LegacyPermissionWizardViewModel constructor, which receives
   * the values unchanged.
   */
  public static LegacyPermissionWizardViewModel newInstance(Context context,
      SetPreferenceUseCase setPreferenceUseCase, GetPreferenceUseCase getPreferenceUseCase,
      BackupPermissionManager backupPermissionManager) {
    return new LegacyPermissionWizardViewModel(context, setPreferenceUseCase, getPreferenceUseCase, backupPermissionManager);
  }
}
