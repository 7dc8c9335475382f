package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlin.math.abs

/**
 * Jumps to the nearest available year index, updates the badge label, and stores the drag time.
 */
private suspend fun scrollToClosestYear(
    listState: LazyListState,
    index: Int,
    totalItems: Int,
    yearIndices: Map<Int, String>,
    currentDateLabel: MutableState<String?>,
    lastScrollTime: MutableState<Long>,
) {
    // totalItems must be at least one, or coerceIn throws.
    listState.scrollToItem(index.coerceIn(0, totalItems - 1))
    // The label is picked by the raw index, not the clamped one. An empty map yields an empty
    // label.
    val closestYear = yearIndices.entries
        .minByOrNull { abs(it.key - index) }
        ?.value
        .orEmpty()
    currentDateLabel.value = closestYear
    lastScrollTime.value = System.currentTimeMillis()
}
