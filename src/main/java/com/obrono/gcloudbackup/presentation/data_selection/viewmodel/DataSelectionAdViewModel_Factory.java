/*
 * Dagger factory that builds a DataSelectionAdViewModel from two providers, an ad manager and an
 * auth repository. On every call, get pulls a value from each provider and passes them to
 * newInstance, so any sharing of those dependencies is decided by the providers' bindings, not
 * here.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel;

import com.obrono.gcloudbackup.application.AdMobManager;
import com.obrono.gcloudbackup.domain.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DataSelectionAdViewModel_Factory implements Factory<DataSelectionAdViewModel> {
  private final Provider<AdMobManager> adMobManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DataSelectionAdViewModel_Factory(Provider<AdMobManager> adMobManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.adMobManagerProvider = adMobManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DataSelectionAdViewModel get() {
    // Providers are read in constructor-argument order, and newInstance uses new, so each call
    // returns a separate view model.
    return newInstance(adMobManagerProvider.get(), authRepositoryProvider.get());
  }

  public static DataSelectionAdViewModel_Factory create(
      Provider<AdMobManager> adMobManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DataSelectionAdViewModel_Factory(adMobManagerProvider, authRepositoryProvider);
  }

  public static DataSelectionAdViewModel newInstance(AdMobManager adMobManager,
      AuthRepository authRepository) {
    return new DataSelectionAdViewModel(adMobManager, authRepository);
  }
}
