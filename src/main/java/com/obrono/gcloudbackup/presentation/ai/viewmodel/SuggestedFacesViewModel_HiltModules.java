/*
 * Registers SuggestedFacesViewModel for Hilt's view model lookup. BindsModule adds the view model
 * to the ViewModel map and KeyModule adds a flag for it to the key set, both keyed by the same
 * class, which must stay identical between the two.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SuggestedFacesViewModel_HiltModules {
  private SuggestedFacesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * No construction happens here; the entry uses whichever binding supplies
     * SuggestedFacesViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SuggestedFacesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(SuggestedFacesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always true; only the key's presence in the set is used.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SuggestedFacesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
