/*
 * Jumps the list to a requested index, then sets the date label to the year section nearest that
 * index and records the scroll time.
 */
package com.obrono.gcloudbackup.presentation.restore.view

internal suspend fun scrollToClampedIndexAndShowNearestYear(listState: androidx.compose.foundation.lazy.LazyListState, index: Int, totalItems: Int, yearIndices: Map<Int, String>, currentDateLabel: androidx.compose.runtime.MutableState<String>, lastScrollTime: androidx.compose.runtime.MutableState<Long>) {
    // Requires totalItems of at least 1; with 0 the range is 0..-1 and coerceIn throws.
    val targetIndex = index.coerceIn(0, totalItems - 1)
    listState.scrollToItem(targetIndex)

    // Distance uses the unclamped index, e.g. index 120 with sections at 0 and 100 picks 100; an
    // empty map gives an empty label.
    val nearestSection = yearIndices.entries
        .minByOrNull { (idx, _) -> kotlin.math.abs(idx - index) }

    currentDateLabel.value = nearestSection?.value ?: ""
    lastScrollTime.value = System.currentTimeMillis()
}
