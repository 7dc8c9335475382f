/*
 * Registers SelectThumbnailViewModel with Hilt's view model lookup through two modules that must
 * use the same class key. BindsModule puts the view model into the map of ViewModel bindings, and
 * KeyModule records a flag for that class in the key set.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SelectThumbnailViewModel_HiltModules {
  private SelectThumbnailViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds adds no construction logic; the instance comes from whatever binding supplies
     * SelectThumbnailViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(SelectThumbnailViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(SelectThumbnailViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true; only the presence of the key in the set matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(SelectThumbnailViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
