/*
 * Registers LanguageSelectionViewModel with Hilt's view model support through two Dagger map
 * entries under the same class key: one supplies the instance as a ViewModel, the other marks the
 * key as present.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class LanguageSelectionViewModel_HiltModules {
  private LanguageSelectionViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Reuses the view model's own injectable binding as the map value, so this method needs no
     * body.
     */
    @Binds
    @IntoMap
    @LazyClassKey(LanguageSelectionViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
    public abstract ViewModel binds(LanguageSelectionViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Only the key's presence counts, and the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(LanguageSelectionViewModel.class)
    @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
    public static boolean provide() {
      return true;
    }
  }
}
