package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.math.abs

/**
 * Updates the date scrubber label based on the currently visible item.
 *
 * When the user is dragging the scrollbar, this function finds the year label
 * closest to the first visible item in the list and updates the floating date bubble
 * to show it.
 *
 * @param listState The scroll state of the lazy list
 * @param yearIndices Map of item indices to year labels
 * @param isDraggingScrollbarState Whether the user is currently dragging the scrollbar
 * @param dateLabelState State holder for the current date label shown in the bubble
 */
internal suspend fun updateDateLabel(
    listState: LazyListState,
    yearIndices: Map<Int, String>,
    isDraggingScrollbarState: MutableState<Boolean>,
    dateLabelState: MutableState<String>
) {
    // Outside a scrollbar drag nothing is written, so the bubble keeps the last label it was
    // given.
    if (isDraggingScrollbarState.value) {
        val firstVisibleIndex = listState.firstVisibleItemIndex
        // Find the year whose index is nearest to the visible index (first one wins on ties)
        val closest = yearIndices.entries.minByOrNull {
            // Example: year keys 0 and 40 with first visible index 25 give distances 25 and 15, so
            // the label at 40 wins.
            abs(it.key - firstVisibleIndex)
        }

        // An empty map gives null, which sets an empty label.
        dateLabelState.value = closest?.value ?: ""
    }
}
