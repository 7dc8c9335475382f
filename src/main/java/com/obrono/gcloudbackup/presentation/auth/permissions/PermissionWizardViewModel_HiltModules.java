/*
 * Registers PermissionWizardViewModel with Hilt's view-model lookup under its class key.
 * BindsModule supplies the map entry holding the view model itself. KeyModule marks the same key
 * as present with a true value.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PermissionWizardViewModel_HiltModules {
  private PermissionWizardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Must use the same class key as KeyModule.provide below, so that the view model's entry and
     * its key-set marker refer to one class.
     */
    @Binds
    @IntoMap
    @LazyClassKey(PermissionWizardViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(PermissionWizardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The boolean is always true; only the key's presence in the key set matters.
     */
    @Provides
    @IntoMap
    @LazyClassKey(PermissionWizardViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
