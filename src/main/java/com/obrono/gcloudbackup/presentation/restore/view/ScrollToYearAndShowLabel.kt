package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

/**
 * Scrolls to the selected year item, shows the year label, triggers shared dragging state, and
 * resets it after a delay.
 */
private suspend fun scrollToYearAndShowLabel(
    listState: LazyListState,
    index: Int,
    year: String,
    currentDateLabel: MutableState<String?>,
    isDraggingScrollbar: MutableState<Boolean>,
    lastScrollTime: MutableState<Long>,
) {
    listState.scrollToItem(index)
    currentDateLabel.value = year
    // Marks dragging so the label shows until the flag is reset.
    isDraggingScrollbar.value = true
    lastScrollTime.value = System.currentTimeMillis()
    // If the coroutine is cancelled here, the flag is left true.
    delay(800)
    isDraggingScrollbar.value = false
}
