/*
 * Registers LegacyPermissionWizardViewModel with Hilt's view-model lookup. BindsModule puts the
 * view model, as a ViewModel, into the map under its class key. KeyModule records the same class
 * key in the key set with the value true.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.legacy;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LegacyPermissionWizardViewModel_HiltModules {
  private LegacyPermissionWizardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The class key here must be the same as in KeyModule. Changing only one of them would leave
     * the view model's entry and its key-set marker pointing at different classes.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LegacyPermissionWizardViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(LegacyPermissionWizardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Always returns true; the key's presence in the key set is what this entry records.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LegacyPermissionWizardViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
