/*
 * Registers MessageThreadDetailAdViewModel with Hilt through two Dagger modules that share a lazy
 * class key. BindsModule maps that key to the injected instance as a ViewModel, and KeyModule adds
 * the same key to the key set.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessageThreadDetailAdViewModel_HiltModules {
  private MessageThreadDetailAdViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessageThreadDetailAdViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(MessageThreadDetailAdViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessageThreadDetailAdViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant; the class key is what the entry contributes.
      return true;
    }
  }
}
