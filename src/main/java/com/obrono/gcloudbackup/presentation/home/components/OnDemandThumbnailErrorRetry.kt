/*
 * Handles a failed thumbnail load by retrying at most twice. Each retry completes the photo's
 * request, waits longer than the last, then clears isLoading so a new load can start.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun retryThumbnailError(
    photoId: Long,
    loadAttempts: MutableState<Int>,
    isLoading: MutableState<Boolean>,
) {
    // After two counted retries it gives up at once, with no delay, and leaves isLoading false.
    if (loadAttempts.value >= 2) {
        isLoading.value = false
        requestManager.completeRequest(photoId)
        return
    }

    loadAttempts.value = loadAttempts.value + 1
    Timber.i("Error loading thumbnail, retrying (attempt ${loadAttempts.value}/2): $photoId")

    requestManager.completeRequest(photoId)
    // Wait one second per attempt before the next load is allowed
    delay(1000L * loadAttempts.value)
    isLoading.value = false
}
