package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Ends the scrollbar drag state after a delay and stores the time.
 */
private suspend fun resetScrollbarDragState(
    isDraggingScrollbar: MutableState<Boolean>,
    lastScrollTime: MutableState<Long>,
) {
    // If cancelled during this wait, neither state changes.
    delay(1000)
    isDraggingScrollbar.value = false
    lastScrollTime.value = System.currentTimeMillis()
}
