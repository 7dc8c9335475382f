/*
 * Registers AlbumsViewModel with Hilt's view model lookup by two modules keyed on its class. One
 * adds the class to the key set of injectable view models, and the other binds the instance into
 * the ViewModel map.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AlbumsViewModel_HiltModules {
    private AlbumsViewModel_HiltModules() {}

    @dagger.Module
    public static final class KeyModule {
        private KeyModule() {}

        /**
         * The key's presence in the set is what marks AlbumsViewModel as a Hilt view model; the
         * returned value carries no further meaning.
         */
        @Provides
        @IntoMap
        @LazyClassKey(AlbumsViewModel.class)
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
        @LazyClassKey(AlbumsViewModel.class)
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
        public abstract ViewModel binds(AlbumsViewModel vm);
    }
}
