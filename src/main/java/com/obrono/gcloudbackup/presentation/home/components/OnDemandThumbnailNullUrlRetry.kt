/*
 * Retries at most twice when a photo's thumbnail URL comes back null, in the same way as the error
 * retry, but also clears thumbnailUrl on both exit paths.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun retryNullThumbnailUrl(
    photoId: Long,
    loadAttempts: MutableState<Int>,
    isLoading: MutableState<Boolean>,
    thumbnailUrl: MutableState<String?>,
) {
    if (loadAttempts.value >= 2) {
        isLoading.value = false
        thumbnailUrl.value = null
        requestManager.completeRequest(photoId)
        return
    }

    // The counter rises before the delay, so the first retry waits 1000 ms and the second waits
    // 2000 ms.
    loadAttempts.value = loadAttempts.value + 1
    Timber.i("Thumbnail URL null for photo $photoId, retrying (attempt ${loadAttempts.value}/2)")

    requestManager.completeRequest(photoId)
    // Wait one second per attempt before the next load is allowed
    delay(1000L * loadAttempts.value)
    isLoading.value = false
    thumbnailUrl.value = null
}
