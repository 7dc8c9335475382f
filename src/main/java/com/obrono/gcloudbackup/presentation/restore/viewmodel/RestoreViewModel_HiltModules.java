/*
 * Registers RestoreViewModel for Hilt view model lookup in two parts: BindsModule enters the
 * injected instance, typed as ViewModel, into the view model map under its class key, and
 * KeyModule enters that same class key into the key set with the value true.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RestoreViewModel_HiltModules {
  private RestoreViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RestoreViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(RestoreViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RestoreViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // Only the presence of the key matters in the key set; true carries no further meaning.
      return true;
    }
  }
}
