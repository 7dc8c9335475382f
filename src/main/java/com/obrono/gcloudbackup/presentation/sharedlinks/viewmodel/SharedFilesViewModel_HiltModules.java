/*
 * Registers SharedFilesViewModel for Hilt's view model lookup through two map entries under the
 * same class key. BindsModule adds the view model to a ViewModel map, and KeyModule adds a true
 * marker to the matching key set. Both modules must use the same key for the entries to line up.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SharedFilesViewModel_HiltModules {
  private SharedFilesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(SharedFilesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(SharedFilesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(SharedFilesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
