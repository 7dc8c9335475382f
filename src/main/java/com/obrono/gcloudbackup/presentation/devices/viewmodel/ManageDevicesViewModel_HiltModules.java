/*
 * Registers ManageDevicesViewModel under its class key. BindsModule puts the ViewModel into the
 * HiltViewModelMap-qualified map. KeyModule puts a true entry under the same key into the KeySet
 * map, so the key is listed without building the ViewModel.
 */
package com.obrono.gcloudbackup.presentation.devices.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ManageDevicesViewModel_HiltModules {
  /**
   * The outer class only groups the two modules and is never instantiated.
   */
  private ManageDevicesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ManageDevicesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(ManageDevicesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ManageDevicesViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
