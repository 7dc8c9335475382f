/*
 * Stores a newly obtained thumbnail URL and zeroes the attempt count, so later failures get two
 * fresh retries.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState

internal suspend fun resetThumbnailLoad(
    url: String,
    thumbnailUrl: MutableState<String?>,
    isLoading: MutableState<Boolean>,
    loadAttempts: MutableState<Int>,
) {
    thumbnailUrl.value = url
    isLoading.value = false
    loadAttempts.value = 0
}
