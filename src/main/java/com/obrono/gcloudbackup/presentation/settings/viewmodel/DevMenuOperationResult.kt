package com.obrono.gcloudbackup.presentation.settings.viewmodel

/**
 * Result of a developer menu operation.
 */
sealed class DevMenuOperationResult {
    data class Success(val message: String) : DevMenuOperationResult()

    /**
     * The message may embed an exception's message, which can be null.
     */
    data class Error(val message: String) : DevMenuOperationResult()
}
