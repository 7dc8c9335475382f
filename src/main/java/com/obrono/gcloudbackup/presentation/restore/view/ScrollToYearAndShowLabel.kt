/*
 * Jumps the list to a given row, sets the date label to that year and marks a drag active for 800
 * ms.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

internal suspend fun scrollToYearAndShowLabel(
    listState: LazyListState,
    index: Int,
    year: String,
    currentDateLabel: MutableState<String>,
    isDraggingScrollbar: MutableState<Boolean>,
    lastScrollTime: MutableState<Long>
) {
    listState.scrollToItem(index)
    currentDateLabel.value = year
    isDraggingScrollbar.value = true
    // Stamped at the jump, not when the flag clears.
    lastScrollTime.value = System.currentTimeMillis()

    delay(800)
    isDraggingScrollbar.value = false
}
