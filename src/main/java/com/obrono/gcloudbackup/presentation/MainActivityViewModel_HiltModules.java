/*
 * Registers MainActivityViewModel with Hilt's view-model maps through two Dagger modules, held in
 * a class that cannot be instantiated.
 */
package com.obrono.gcloudbackup.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainActivityViewModel_HiltModules {
  private MainActivityViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into the ViewModel map under its class key; Dagger supplies the binding,
     * so there is no body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(MainActivityViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(MainActivityViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class key to the key-set map. The value is always true; only the entry's
     * presence matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MainActivityViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
