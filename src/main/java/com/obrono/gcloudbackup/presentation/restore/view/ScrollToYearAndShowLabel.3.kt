package com.obrono.gcloudbackup.presentation.restore.view

internal suspend fun scrollToYearAndShowLabel(listState: androidx.compose.foundation.lazy.LazyListState, index: Int, year: String, currentDateLabel: androidx.compose.runtime.MutableState<String>, isDraggingScrollbar: androidx.compose.runtime.MutableState<Boolean>, lastScrollTime: androidx.compose.runtime.MutableState<Long>) {
    listState.scrollToItem(index)
    currentDateLabel.value = year
    // Mark as dragging so the year label shows, then hide it after 800 ms.
    isDraggingScrollbar.value = true
    lastScrollTime.value = System.currentTimeMillis()
    kotlinx.coroutines.delay(800)
    isDraggingScrollbar.value = false
}
