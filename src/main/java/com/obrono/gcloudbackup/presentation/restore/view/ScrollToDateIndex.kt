/*
 * Jumps the list to a requested position, sets the date label from the year entry nearest that
 * position, and records the scroll time.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.math.abs

suspend fun scrollToDateIndex(
    listState: LazyListState,
    index: Int,
    totalItems: Int,
    yearIndices: Map<Int, String>,
    currentDateLabel: MutableState<String>,
    lastScrollTime: MutableState<Long>
) {
    // The index is clamped into range; with zero items the upper bound is -1, and coerceIn throws.
    listState.scrollToItem(index.coerceIn(0, totalItems - 1))

    // Picks the entry at the smallest absolute distance, so index 40 with keys 10 and 50 picks 50;
    // an empty map gives an empty label.
    val nearestYearAndDate = yearIndices.entries.minByOrNull { (idx, _) ->
        abs(idx - index)
    }
    currentDateLabel.value = nearestYearAndDate?.value ?: ""
    lastScrollTime.value = System.currentTimeMillis()
}
