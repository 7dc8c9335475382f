/*
 * Builds PermissionManagementViewModel from three providers. create() or the constructor stores
 * the providers, and each get() asks every provider for a value and passes the three values to
 * newInstance, which calls the view model constructor. Each get() yields a new view model, but
 * whether its dependencies are also new depends on how their providers are bound.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.scheduler.BackupPermissionManager;
import com.obrono.gcloudbackup.util.BackupPermissionChecker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionManagementViewModel_Factory implements Factory<PermissionManagementViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<BackupPermissionManager> backupPermissionManagerProvider;

  private final Provider<BackupPermissionChecker> backupPermissionCheckerProvider;

  public PermissionManagementViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<BackupPermissionChecker> backupPermissionCheckerProvider) {
    this.contextProvider = contextProvider;
    this.backupPermissionManagerProvider = backupPermissionManagerProvider;
    this.backupPermissionCheckerProvider = backupPermissionCheckerProvider;
  }

  /**
   * Arguments are evaluated left to right, so contextProvider is asked first. If a provider
   * throws, the later ones are never called and no view model is built.
   */
  @Override
  public PermissionManagementViewModel get() {
    return newInstance(contextProvider.get(), backupPermissionManagerProvider.get(), backupPermissionCheckerProvider.get());
  }

  public static PermissionManagementViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<BackupPermissionChecker> backupPermissionCheckerProvider) {
    return new PermissionManagementViewModel_Factory(contextProvider, backupPermissionManagerProvider, backupPermissionCheckerProvider);
  }

  /**
   * Takes resolved values instead of providers, so a caller that already holds the three
   * dependencies can build the view model directly, and the argument order matches the
   * constructor.
   */
  public static PermissionManagementViewModel newInstance(Context context,
      BackupPermissionManager backupPermissionManager,
      BackupPermissionChecker backupPermissionChecker) {
    return new PermissionManagementViewModel(context, backupPermissionManager, backupPermissionChecker);
  }
}
