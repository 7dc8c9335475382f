/*
 * Registers CallLogPreviewAdViewModel with Hilt's ViewModel lookup through two Dagger modules that
 * use the same lazy class key. BindsModule puts the injected instance into the ViewModel map, and
 * KeyModule adds the key to the key set.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class CallLogPreviewAdViewModel_HiltModules {
  private CallLogPreviewAdViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(CallLogPreviewAdViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(CallLogPreviewAdViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(CallLogPreviewAdViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The true value only marks the key as present; the entry itself is what records that the
      // class has a binding.
      return true;
    }
  }
}
