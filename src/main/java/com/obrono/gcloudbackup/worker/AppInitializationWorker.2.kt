package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import kotlinx.coroutines.flow.first

/**
 * Version of the initialization state; a stored version below this one requires initialization again.
 */
private const val CURRENT_INIT_VERSION = 1

/**
 * Checks whether app initialization is needed: it is when initialization was never completed
 * or when it was completed for an older version.
 */
suspend fun isInitializationNeeded(
    getPreferenceUseCase: GetPreferenceUseCase,
): Boolean {
    // Defaults make a fresh install read as not completed at version 0, so it always needs
    // initialization.
    val isCompleted = getPreferenceUseCase.invoke("app_initialization_complete", false).first()
    val currentVersion = getPreferenceUseCase.invoke("app_initialization_version", 0).first()

    // A completed flag with a stored version of 0 still returns true, since 0 <
    // CURRENT_INIT_VERSION.
    return !isCompleted || currentVersion < CURRENT_INIT_VERSION
}
