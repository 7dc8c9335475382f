/*
 * Registers RefactoredStoreViewModel in Hilt's view-model maps. BindsModule places the injected
 * instance under its class key, and KeyModule adds the same class key to the key set.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RefactoredStoreViewModel_HiltModules {
  private RefactoredStoreViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract, because the binding only retypes the injected view model as ViewModel.
     */
    @Binds
    @IntoMap
    @LazyClassKey(RefactoredStoreViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(RefactoredStoreViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RefactoredStoreViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the key counts; the value is always true.
      return true;
    }
  }
}
