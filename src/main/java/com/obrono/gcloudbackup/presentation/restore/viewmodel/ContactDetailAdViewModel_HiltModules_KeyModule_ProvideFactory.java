/*
 * Wraps KeyModule.provide() in a Dagger Factory<Boolean>, so the key-set flag for
 * ContactDetailAdViewModel is available through a provider.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactDetailAdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static ContactDetailAdViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return ContactDetailAdViewModel_HiltModules.KeyModule.provide();
    }

    private static final class InstanceHolder {
        /**
         * The single stateless instance is built lazily when create() first reads the holder, and
         * JVM class initialization guards it from being built twice.
         */
        private static final ContactDetailAdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactDetailAdViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
