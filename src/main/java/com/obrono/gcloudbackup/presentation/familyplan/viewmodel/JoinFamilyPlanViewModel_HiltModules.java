/*
 * Registers JoinFamilyPlanViewModel under its class key. BindsModule adds the ViewModel to the
 * HiltViewModelMap-qualified map. KeyModule adds a true entry under the same key to the KeySet
 * map, so the key can be looked up without building the ViewModel.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class JoinFamilyPlanViewModel_HiltModules {
  /**
   * Only groups the two nested modules and is never instantiated.
   */
  private JoinFamilyPlanViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(JoinFamilyPlanViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(JoinFamilyPlanViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(JoinFamilyPlanViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
