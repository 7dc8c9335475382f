/*
 * Waits one second, then marks scrollbar dragging as finished and stamps the last scroll time with
 * the current clock.
 */
package com.obrono.gcloudbackup.presentation.restore.view

internal suspend fun clearDraggingAfterDelay(isDraggingScrollbar: androidx.compose.runtime.MutableState<Boolean>, lastScrollTime: androidx.compose.runtime.MutableState<Long>) {
    kotlinx.coroutines.delay(1000)
    isDraggingScrollbar.value = false
    lastScrollTime.value = System.currentTimeMillis()
}
