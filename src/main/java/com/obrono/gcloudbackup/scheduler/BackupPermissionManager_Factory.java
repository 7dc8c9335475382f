/*
 * Builds BackupPermissionManager instances from four dependencies: an Android Context, a
 * Preferences DataStore, and the use cases that get and set preferences. get() resolves all four
 * providers and forwards them to newInstance, which calls the constructor directly. No instance is
 * cached here, so each get() yields a new manager.
 */
package com.obrono.gcloudbackup.scheduler;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupPermissionManager_Factory implements Factory<BackupPermissionManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DataStore<Preferences>> dataStoreProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  public BackupPermissionManager_Factory(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    this.contextProvider = contextProvider;
    this.dataStoreProvider = dataStoreProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
  }

  @Override
  public BackupPermissionManager get() {
    // Each provider is asked once per call, in constructor-parameter order. A failure in any
    // provider aborts construction.
    return newInstance(contextProvider.get(), dataStoreProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get());
  }

  /**
   * Equivalent to the public constructor. It only stores the providers, so no dependency is
   * resolved until get() is called.
   */
  public static BackupPermissionManager_Factory create(Provider<Context> contextProvider,
      Provider<DataStore<Preferences>> dataStoreProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider) {
    return new BackupPermissionManager_Factory(contextProvider, dataStoreProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold the four concrete dependencies.
   */
  public static BackupPermissionManager newInstance(Context context,
      DataStore<Preferences> dataStore, GetPreferenceUseCase getPreferenceUseCase,
      SetPreferenceUseCase setPreferenceUseCase) {
    return new BackupPermissionManager(context, dataStore, getPreferenceUseCase, setPreferenceUseCase);
  }
}
