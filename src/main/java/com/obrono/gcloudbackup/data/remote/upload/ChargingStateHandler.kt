package com.obrono.gcloudbackup.data.remote.upload

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

/**
 * Handle charging state changes.
 *
 * Charging → Battery signals a scale-down; Battery → Charging resumes all paused files
 * in [scope]. Semaphore permits are adjusted afterwards in every case.
 *
 * Returns the new state, to be kept as the previous state for the next change.
 */
internal suspend fun ChunkedFileUploader.handleChargingState(
    previousState: Boolean?,
    isCharging: Boolean?,
    scope: CoroutineScope
): Boolean? {
    Timber.w("ChunkedFileUploader: 🔋 Charging state received: previous=$previousState, new=$isCharging")

    // Safety check: Ensure both states are non-null before processing
    if (isCharging == null || previousState == null) {
        Timber.w("ChunkedFileUploader: 🔋 Not processing state change - previous=$previousState, new=$isCharging (need both non-null)")
    } else {
        // Equal states match no branch, so only an actual flip triggers scale-down or resume.
        when {
            previousState == true && isCharging == false -> {
                // Charging → Battery: Initiate scale-down
                Timber.w("ChunkedFileUploader: 🔋 Charging → Battery - Initiating smart scale-down")
                signalScaleDown()
            }
            previousState == false && isCharging == true -> {
                // Battery → Charging: Resume all paused files concurrently
                Timber.w("ChunkedFileUploader: 🔌 Battery → Charging - Resuming all paused files")
                resumeAllPausedConcurrently(scope)
            }
        }
    }

    // Always adjust semaphore permits
    Timber.w("ChunkedFileUploader: 🔋 Calling adjustSemaphorePermits()")
    // Runs even when a state is null or unchanged.
    adjustSemaphorePermits()

    // Returned even when null, so the next change is also skipped because its previous state is
    // null.
    return isCharging
}
