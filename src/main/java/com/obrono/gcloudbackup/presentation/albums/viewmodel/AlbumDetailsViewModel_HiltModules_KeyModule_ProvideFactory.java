/*
 * Exposes KeyModule's constant to the Dagger graph as a Boolean, through one shared factory object
 * that holds no state.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel;

import dagger.internal.Factory;

public final class AlbumDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        // The primitive result of provide is boxed to a Boolean here to satisfy Factory<Boolean>.
        return provide();
    }

    public static AlbumDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return AlbumDetailsViewModel_HiltModules.KeyModule.provide();
    }

    /**
     * The holder creates the single instance only when create first touches it. The JVM's class
     * initialization makes this lazy and thread-safe without locking.
     */
    private static final class InstanceHolder {
        private static final AlbumDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlbumDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
