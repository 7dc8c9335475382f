/*
 * Registers ForgetPasswordViewModel with Hilt. BindsModule contributes the injected instance to
 * the map of view models keyed lazily by class, and KeyModule contributes the same key, with the
 * value true, to the set of known view model keys.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ForgetPasswordViewModel_HiltModules {
  private ForgetPasswordViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    /**
     * The private constructor keeps the module from being instantiated, and Dagger reads only its
     * annotations.
     */
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        ForgetPasswordViewModel.class
    )
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(ForgetPasswordViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        ForgetPasswordViewModel.class
    )
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
