/*
 * Registers CondensedPermissionWizardViewModel with Hilt's view-model lookup. BindsModule adds the
 * view model, typed as ViewModel, to the map keyed by its class. KeyModule adds a true entry under
 * the same class key to the key set.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CondensedPermissionWizardViewModel_HiltModules {
  private CondensedPermissionWizardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The view model's class is the map key, so each view model class can hold only one entry. The
     * key must match the one in KeyModule below.
     */
    @Binds
    @IntoMap
    @LazyClassKey(CondensedPermissionWizardViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(CondensedPermissionWizardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true, so only the presence of this class key in the key set carries meaning.
     */
    @Provides
    @IntoMap
    @LazyClassKey(CondensedPermissionWizardViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
