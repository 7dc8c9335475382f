/*
 * Registers NoInternetOverlayManagerViewModel with Hilt's view-model lookup. BindsModule binds the
 * concrete class as a ViewModel into a map keyed lazily by its class. KeyModule puts the same
 * class key into the key-set map with the value true, marking it as available.
 */
package com.obrono.gcloudbackup.presentation.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NoInternetOverlayManagerViewModel_HiltModules {
  private NoInternetOverlayManagerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NoInternetOverlayManagerViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(NoInternetOverlayManagerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NoInternetOverlayManagerViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
