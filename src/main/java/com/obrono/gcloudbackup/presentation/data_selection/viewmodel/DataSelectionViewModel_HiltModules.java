/*
 * Registers DataSelectionViewModel in Hilt's view-model maps. BindsModule maps its class key to
 * the view model bound as a ViewModel, and KeyModule adds the same class key to the key-set map.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DataSelectionViewModel_HiltModules {
  private DataSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DataSelectionViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(DataSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DataSelectionViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The constant true is only a marker; the entry exists so that the class key appears in the
      // key set.
      return true;
    }
  }
}
