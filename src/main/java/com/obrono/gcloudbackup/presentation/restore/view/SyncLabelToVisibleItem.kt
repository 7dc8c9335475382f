/*
 * Only while the scrollbar is being dragged, sets the date label to the year header nearest the
 * first visible item.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlin.math.abs

internal fun syncLabelToVisibleItem(
    listState: LazyListState,
    yearIndices: Map<Int, String>,
    isDraggingScrollbar: MutableState<Boolean>,
    currentDateLabel: MutableState<String>
) {
    if (isDraggingScrollbar.value) {
        val firstVisibleItem = listState.firstVisibleItemIndex
        
        // Label of the year header closest to the first visible item
        val nearestYear = yearIndices.entries
            .minByOrNull { abs(it.key - firstVisibleItem) }
            ?.value ?: ""
        // For example, with the first visible item at 7 and headers at 0 and 12, distance 5 beats
        // 7, so the label at 12 wins; an empty map yields an empty label.
        currentDateLabel.value = nearestYear
    }
}
