/*
 * Registers MessagePreviewViewModel with Hilt through two Dagger modules keyed lazily by the
 * class. BindsModule puts the injected instance into the view-model map as a ViewModel, and
 * KeyModule adds a matching entry to the key set.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MessagePreviewViewModel_HiltModules {
  private MessagePreviewViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MessagePreviewViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(MessagePreviewViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(MessagePreviewViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is constant, so the class key is what identifies the entry.
      return true;
    }
  }
}
