package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlin.math.abs

/**
 * Keeps the date label aligned with the first visible row while the scrollbar drag is active.
 */
private fun updateDateLabelWhileDragging(
    listState: LazyListState,
    yearIndices: Map<Int, String>,
    isDraggingScrollbar: MutableState<Boolean>,
    currentDateLabel: MutableState<String?>
) {
    // When not dragging, the label keeps its last value.
    if (isDraggingScrollbar.value) {
        val firstVisible = listState.firstVisibleItemIndex
        // Nearest key to the first visible row; ties go to the earliest entry.
        currentDateLabel.value = yearIndices.entries
            .minByOrNull { abs(it.key - firstVisible) }
            ?.value
            .orEmpty()
    }
}
