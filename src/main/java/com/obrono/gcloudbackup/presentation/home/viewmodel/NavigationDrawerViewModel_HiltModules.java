/*
 * Registers NavigationDrawerViewModel with Hilt's ViewModel maps. KeyModule adds a key-only entry
 * that marks the class as injectable, and BindsModule maps the same class key to the instance the
 * ViewModel factory returns.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NavigationDrawerViewModel_HiltModules {
  private NavigationDrawerViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NavigationDrawerViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Uses the same class key as KeyModule, so that the key set and the binding map refer to one
     * entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NavigationDrawerViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(NavigationDrawerViewModel vm);
  }
}
