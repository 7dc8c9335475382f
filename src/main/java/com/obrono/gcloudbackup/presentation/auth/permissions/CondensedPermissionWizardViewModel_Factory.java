/*
 * Builds CondensedPermissionWizardViewModel objects for Dagger. The constructor stores six
 * providers, one for each dependency the view model needs. Each get() call asks every provider for
 * its value and hands the values to newInstance, which calls the view model constructor. The
 * static create() is an alternative to calling the constructor directly. newInstance lets a caller
 * that already holds the dependencies build the view model without any providers.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions;

import android.content.Context;

import com.obrono.gcloudbackup.data.local.dao.UserFileDao;
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Keeps no state beyond the six final provider fields. Any instance may therefore be reused for
 * any number of get() calls.
 */
public final class CondensedPermissionWizardViewModel_Factory implements Factory<CondensedPermissionWizardViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<BackupPermissionManager> backupPermissionManagerProvider;

  private final Provider<DataSelectionRepository> dataSelectionRepositoryProvider;

  private final Provider<UserFileDao> userFileDaoProvider;

  public CondensedPermissionWizardViewModel_Factory(Provider<Context> contextProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<UserFileDao> userFileDaoProvider) {
    this.contextProvider = contextProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.backupPermissionManagerProvider = backupPermissionManagerProvider;
    this.dataSelectionRepositoryProvider = dataSelectionRepositoryProvider;
    this.userFileDaoProvider = userFileDaoProvider;
  }

  @Override
  public CondensedPermissionWizardViewModel get() {
    // Java evaluates arguments left to right, so the providers are asked in constructor-parameter
    // order, from context to userFileDao. If a provider throws, no view model is built. Every
    // successful call returns a new view model object, because newInstance always uses new.
    return newInstance(contextProvider.get(), setPreferenceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), backupPermissionManagerProvider.get(), dataSelectionRepositoryProvider.get(), userFileDaoProvider.get());
  }

  /**
   * Does the same as the public constructor, with the same six providers in the same order.
   */
  public static CondensedPermissionWizardViewModel_Factory create(
      Provider<Context> contextProvider, Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider,
      Provider<UserFileDao> userFileDaoProvider) {
    return new CondensedPermissionWizardViewModel_Factory(contextProvider, setPreferenceUseCaseProvider, getPreferenceUseCaseProvider, backupPermissionManagerProvider, dataSelectionRepositoryProvider, userFileDaoProvider);
  }

  /**
   * Passes its arguments unchanged and in the same order to the view model constructor, so both
   * parameter lists must be kept in step when a dependency is added or removed.
   */
  public static CondensedPermissionWizardViewModel newInstance(Context context,
      SetPreferenceUseCase setPreferenceUseCase, GetPreferenceUseCase getPreferenceUseCase,
      BackupPermissionManager backupPermissionManager,
      DataSelectionRepository dataSelectionRepository, UserFileDao userFileDao) {
    return new CondensedPermissionWizardViewModel(context, setPreferenceUseCase, getPreferenceUseCase, backupPermissionManager, dataSelectionRepository, userFileDao);
  }
}
