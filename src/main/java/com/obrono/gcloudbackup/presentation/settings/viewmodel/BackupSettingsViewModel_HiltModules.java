/*
 * Registers BackupSettingsViewModel for Hilt's view model lookup under its class key. BindsModule
 * adds it to the ViewModel map, and KeyModule adds a matching boolean entry to the key set.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BackupSettingsViewModel_HiltModules {
  private BackupSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Abstract with no body, so Dagger fills this entry from the existing BackupSettingsViewModel
     * binding.
     */
    @Binds
    @IntoMap
    @LazyClassKey(BackupSettingsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(BackupSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BackupSettingsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of this key counts, so the value is always true.
      return true;
    }
  }
}
