/*
 * Registers PhotoViewerViewModel with Hilt's view model lookup through two modules. BindsModule
 * maps its class key to the view model binding in the ViewModel map, and KeyModule adds the same
 * key to the key set.
 */
package com.obrono.gcloudbackup.presentation.photoviewer;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * This class should only be used with Hilt and is an implementation detail.
 */
public final class PhotoViewerViewModel_HiltModules {
  private PhotoViewerViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(PhotoViewerViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(PhotoViewerViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PhotoViewerViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The value is a fixed marker; only the key's presence in the set is used.
      return true;
    }
  }
}
