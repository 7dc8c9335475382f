/*
 * While the scrollbar is dragged, sets the date label to the year whose section start lies nearest
 * the first visible item; otherwise leaves the label as it is.
 */
package com.obrono.gcloudbackup.presentation.restore.view

internal fun syncYearLabelWhileDragging(listState: androidx.compose.foundation.lazy.LazyListState, yearIndices: Map<Int, String>, isDraggingScrollbar: androidx.compose.runtime.MutableState<Boolean>, currentDateLabel: androidx.compose.runtime.MutableState<String>) {
    if (isDraggingScrollbar.value) {
        val current = listState.firstVisibleItemIndex
        // On a tie, the first entry in the map's iteration order wins.
        val closest = yearIndices.entries.minByOrNull { (yIndex, _) -> kotlin.math.abs(yIndex - current) }
        currentDateLabel.value = closest?.value ?: ""
    }
}
