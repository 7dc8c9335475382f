/*
 * While the scrollbar is being dragged, sets the date label to the year entry whose index is
 * closest to the first visible list item; otherwise the label is left as it is.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlin.math.abs

fun updateDateLabelFromScroll(
    listState: LazyListState,
    yearIndices: Map<Int, String>,
    isDraggingScrollbar: MutableState<Boolean>,
    currentDateLabel: MutableState<String>
) {
    if (isDraggingScrollbar.value) {
        val firstVisibleItem = listState.firstVisibleItemIndex
        // On a tie, minByOrNull keeps whichever entry comes first in the map's iteration order.
        val nearestYearAndDate = yearIndices.entries.minByOrNull { (idx, _) ->
            abs(idx - firstVisibleItem)
        }
        currentDateLabel.value = nearestYearAndDate?.value ?: ""
    }
}
