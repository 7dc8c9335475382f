/*
 * Registers NoInternetOverlayViewModel with Hilt's view-model lookup. BindsModule binds the
 * concrete class as a ViewModel into a map keyed lazily by NoInternetOverlayViewModel.class.
 * KeyModule puts the same class key into the key-set map with the value true.
 */
package com.obrono.gcloudbackup.presentation.components;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NoInternetOverlayViewModel_HiltModules {
  private NoInternetOverlayViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NoInternetOverlayViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(NoInternetOverlayViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NoInternetOverlayViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
