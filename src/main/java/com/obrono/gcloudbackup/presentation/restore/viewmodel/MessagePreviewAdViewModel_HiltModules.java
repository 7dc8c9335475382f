/*
 * Registers MessagePreviewAdViewModel with Hilt. BindsModule contributes it to the ViewModel map
 * keyed by its class. KeyModule adds a true entry for the same class to the key set Hilt consults.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * This class should only be used with Hilt and is an implementation detail.
 */
public final class MessagePreviewAdViewModel_HiltModules {
    private MessagePreviewAdViewModel_HiltModules() {
    }

    @Module
    public abstract static class BindsModule {
        private BindsModule() {
        }

        @Binds
        @IntoMap
        @LazyClassKey(MessagePreviewAdViewModel.class)
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap
        public abstract ViewModel binds(MessagePreviewAdViewModel vm);
    }


    @Module
    public static final class KeyModule {
        private KeyModule() {
        }

        /**
         * Only the presence of this key matters; the returned true carries no other meaning.
         */
        @Provides
        @IntoMap
        @LazyClassKey(MessagePreviewAdViewModel.class)
        @dagger.hilt.android.internal.lifecycle.HiltViewModelMap.KeySet
        public static boolean provide() {
            return true;
        }
    }
}
