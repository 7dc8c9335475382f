/*
 * Jumps the list to a clamped index, then sets the date label to the year header nearest the
 * requested, unclamped index and records the scroll time.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlin.math.abs

internal suspend fun scrollToIndexAndSyncLabel(
    listState: LazyListState,
    index: Int,
    totalItems: Int,
    yearIndices: Map<Int, String>,
    currentDateLabel: MutableState<String>,
    lastScrollTime: MutableState<Long>
) {
    // totalItems must be at least 1; otherwise the range 0..-1 is empty and coerceIn throws.
    val safeIndex = index.coerceIn(0, totalItems - 1)
    listState.scrollToItem(safeIndex)
    
    // Label of the year header closest to the requested index
    val nearestYear = yearIndices.entries
        .minByOrNull { abs(it.key - index) }
        ?.value ?: ""
    currentDateLabel.value = nearestYear
    lastScrollTime.value = System.currentTimeMillis()
}
