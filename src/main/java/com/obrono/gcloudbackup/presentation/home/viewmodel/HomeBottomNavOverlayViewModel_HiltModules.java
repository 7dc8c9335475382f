/*
 * Registers HomeBottomNavOverlayViewModel with Hilt's view model maps under its class key.
 * KeyModule adds a true marker to the key set, and BindsModule binds the view model as a ViewModel
 * under the same key.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomeBottomNavOverlayViewModel_HiltModules {
  private HomeBottomNavOverlayViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HomeBottomNavOverlayViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HomeBottomNavOverlayViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(HomeBottomNavOverlayViewModel vm);
  }
}
