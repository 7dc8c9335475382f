/*
 * Makes AISearchResultsViewModel known to Hilt's view model maps, with both entries keyed by the
 * class. KeyModule contributes a true entry to the key set listing the classes Hilt may create,
 * and BindsModule binds the same key to the concrete type as a ViewModel.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AISearchResultsViewModel_HiltModules {
  private AISearchResultsViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AISearchResultsViewModel.class)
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
     * This binding is abstract: Dagger reads its signature and never invokes it.
     */
    @Binds
    @IntoMap
    @LazyClassKey(AISearchResultsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(AISearchResultsViewModel vm);
  }
}
