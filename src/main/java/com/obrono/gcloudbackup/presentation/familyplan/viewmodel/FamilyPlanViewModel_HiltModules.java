/*
 * Registers FamilyPlanViewModel under its class key. BindsModule adds the ViewModel to the
 * HiltViewModelMap-qualified map. KeyModule adds a true entry under the same key to the KeySet
 * map, so the key can be listed without building the ViewModel.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FamilyPlanViewModel_HiltModules {
  /**
   * Only groups the two modules and is never instantiated.
   */
  private FamilyPlanViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(FamilyPlanViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(FamilyPlanViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(FamilyPlanViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
