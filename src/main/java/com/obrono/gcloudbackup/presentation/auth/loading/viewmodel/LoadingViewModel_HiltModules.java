/*
 * Registers LoadingViewModel with Hilt's view-model lookup. BindsModule puts the view model into
 * the HiltViewModelMap under its class key. KeyModule puts the same class key into the KeySet map.
 * The two LazyClassKey values must name the same class for the pair to match.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LoadingViewModel_HiltModules {
  /**
   * Not meant to be instantiated; it only groups the two modules.
   */
  private LoadingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(LoadingViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(LoadingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(LoadingViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Always returns true; the key-set entry only records that the class key exists.
      return true;
    }
  }
}
