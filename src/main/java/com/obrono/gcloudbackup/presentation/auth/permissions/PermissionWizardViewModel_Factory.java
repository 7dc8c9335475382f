/*
 * Builds PermissionWizardViewModel objects for Dagger from four stored providers: context, the
 * set-preference and get-preference use cases, and the backup permission manager. Each get() call
 * takes one value from each provider and passes them to newInstance, which calls the constructor.
 * create() and newInstance are static shortcuts for callers that hold providers or plain values.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionWizardViewModel_Factory implements Factory<PermissionWizardViewModel> {
  /**
   * The four fields are final and set only in the constructor, so an instance can be shared and
   * called repeatedly.
   */
  private final Provider<Context> contextProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<BackupPermissionManager> backupPermissionManagerProvider;

  public PermissionWizardViewModel_Factory(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider) {
    this.contextProvider = contextProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.backupPermissionManagerProvider = backupPermissionManagerProvider;
  }

  @Override
  public PermissionWizardViewModel get() {
    // The providers are queried left to right in parameter order. An exception from any of them
    // stops construction, and each successful call yields a new view model.
    return newInstance(contextProvider.get(), setPreferenceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), backupPermissionManagerProvider.get());
  }

  public static PermissionWizardViewModel_Factory create(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider) {
    return new PermissionWizardViewModel_Factory(contextProvider, setPreferenceUseCaseProvider, getPreferenceUseCaseProvider, backupPermissionManagerProvider);
  }

  /**
   * Forwards its arguments unchanged, in order, to the view model constructor, so the two
   * parameter lists must change together.
   */
  public static PermissionWizardViewModel newInstance(Context context,
      SetPreferenceUseCase setPreferenceUseCase, GetPreferenceUseCase getPreferenceUseCase,
      BackupPermissionManager backupPermissionManager) {
    return new PermissionWizardViewModel(context, setPreferenceUseCase, getPreferenceUseCase, backupPermissionManager);
  }
}
