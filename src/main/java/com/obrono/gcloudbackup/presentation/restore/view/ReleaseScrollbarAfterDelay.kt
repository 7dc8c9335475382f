/*
 * Waits one second, then clears the scrollbar-dragging flag and records the current time; if the
 * coroutine is cancelled during the wait, neither state changes.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun releaseScrollbarAfterDelay(isDraggingScrollbar: MutableState<Boolean>, lastScrollTime: MutableState<Long>) {
    delay(1000)
    isDraggingScrollbar.value = false
    lastScrollTime.value = System.currentTimeMillis()
}
