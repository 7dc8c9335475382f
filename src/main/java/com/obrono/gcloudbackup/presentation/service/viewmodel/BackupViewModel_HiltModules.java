/*
 * Registers BackupViewModel for Hilt view model lookup: BindsModule enters the injected instance,
 * typed as ViewModel, into the view model map under its class key, and KeyModule enters that same
 * class key into the key set with the value true.
 */
package com.obrono.gcloudbackup.presentation.service.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class BackupViewModel_HiltModules {
  private BackupViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(BackupViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(BackupViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(BackupViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a marker; what the key set records is that the class key is present.
      return true;
    }
  }
}
