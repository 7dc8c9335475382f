/*
 * Jumps the grid to an item, then shows that spot's date label by flagging a scrollbar drag for
 * 800 ms. Only the flag is cleared afterwards; the label keeps its value.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun scrollToItemAndShowLabel(
    listState: LazyGridState,
    index: Int,
    monthIndices: Map<Int, Pair<String, String>>,
    yearIndices: Map<Int, String>,
    currentDateLabel: MutableState<Pair<String, String>?>,
    isDraggingScrollbar: MutableState<Boolean>
) {
    listState.scrollToItem(index)
    // Nearest month header at or after the target index, else the year header at it
    val label = monthIndices.entries
        .filter { it.key >= index }
        .minByOrNull { it.key }?.value
        ?: yearIndices[index]?.let { Pair(it, "") }

    // With month headers at 3 and 10 and index 5, the one at 10 wins. With no match the label
    // becomes null.
    currentDateLabel.value = label
    isDraggingScrollbar.value = true
    delay(800)
    isDraggingScrollbar.value = false
}
