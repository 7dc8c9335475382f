/*
 * Wraps KeyModule.provide() in a Dagger Factory<Boolean>, so the key-set entry for
 * CallLogPreviewAdViewModel can be obtained like any other provider.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallLogPreviewAdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
    @Override
    public Boolean get() {
        return provide();
    }

    public static CallLogPreviewAdViewModel_HiltModules_KeyModule_ProvideFactory create() {
        return InstanceHolder.INSTANCE;
    }

    public static boolean provide() {
        return CallLogPreviewAdViewModel_HiltModules.KeyModule.provide();
    }

    private static final class InstanceHolder {
        /**
         * The holder class delays creating the single stateless instance until create() first
         * reads it; JVM class initialization makes that lazy start thread-safe.
         */
        private static final CallLogPreviewAdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CallLogPreviewAdViewModel_HiltModules_KeyModule_ProvideFactory();
    }
}
