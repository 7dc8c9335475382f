/*
 * Registers EnhancedLoadingViewModel with Hilt's view-model lookup through two Dagger modules.
 * BindsModule adds the view model under its class key to the HiltViewModelMap multibinding.
 * KeyModule adds the same class key to the KeySet map. Both use the same LazyClassKey, so the two
 * entries stay paired.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EnhancedLoadingViewModel_HiltModules {
  /**
   * The private constructor keeps this holder class from being instantiated; only its nested
   * modules matter.
   */
  private EnhancedLoadingViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EnhancedLoadingViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(EnhancedLoadingViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EnhancedLoadingViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is always true; the entry's key, not its value, is what the KeySet map records.
      return true;
    }
  }
}
