/*
 * Registers AlbumDetailsViewModel with Hilt's view model lookup through two Dagger modules, both
 * keyed by the view model class. One marks the class as an injectable view model key, and the
 * other binds the instance into the map of ViewModel providers.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlbumDetailsViewModel_HiltModules {
    private AlbumDetailsViewModel_HiltModules() {}

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        @Provides
        @IntoMap
        @LazyClassKey(AlbumDetailsViewModel.class)
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
        public static boolean provide() {
            return true;
        }
    }

    @dagger.Module
    public abstract static class BindsModule {
        private BindsModule() {}

        @Binds
        @IntoMap
        @LazyClassKey(AlbumDetailsViewModel.class)
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
        public abstract ViewModel binds(AlbumDetailsViewModel vm);
    }
}
