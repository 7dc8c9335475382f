/*
 * Sealed outcomes of an app-update check, covering no update or too soon, an available update with
 * type, version and optional forced flag and message, flow progress, readiness, recent dismissal,
 * and typed errors.
 */
package com.obrono.gcloudbackup.domain.model

sealed class UpdateCheckResult {
    // Basic results
    object NoUpdate : UpdateCheckResult()
    /**
     * Singleton objects carry no data, so match them with `is` or plain equality.
     */
    object TooSoon : UpdateCheckResult()
    
    // Available update
    data class UpdateAvailable(
        val updateType: Int,
        val versionCode: Int,
        val isImmediate: Boolean,
        val firebaseForced: Boolean = false,
        val customMessage: String? = null
    ) : UpdateCheckResult()
    
    // Update flow results
    data class UpdateInProgress(val progress: Float) : UpdateCheckResult()
    object UpdateReady : UpdateCheckResult()
    object UpdateDismissedRecently : UpdateCheckResult()
    
    // Error results
    data class UpdateError(val error: UpdateErrorType) : UpdateCheckResult()
}
