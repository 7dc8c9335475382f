/*
 * Registers NotificationDetailsViewModel with Hilt's view model lookup through two Dagger modules.
 * BindsModule puts the view model into the ViewModel map under its class key. KeyModule adds the
 * same class key to the key set.
 */
package com.obrono.gcloudbackup.presentation.notifications.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * This class should only be used with Hilt and is an implementation detail.
 */
public final class NotificationDetailsViewModel_HiltModules {
  private NotificationDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(NotificationDetailsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(NotificationDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(NotificationDetailsViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      // The boolean carries no information of its own; what counts is that the class key is
      // present in the key set.
      return true;
    }
  }
}
