/*
 * Scrolls the grid to a scrollbar-chosen index and updates the date label. It picks the day or
 * month label map by mode and finds the label at or before the index. It fires a haptic tick when
 * the day or month changes and reports reaching the top.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import timber.log.Timber

suspend fun syncScrollbarDate(
    listState: LazyGridState,
    index: Int,
    totalItems: Int,
    activeTimelineMode: ScrollbarDateFormatter.TimelineMode,
    dayIndices: Map<Int, Pair<String, String>>,
    monthIndices: Map<Int, Pair<String, String>>,
    hapticFeedback: HapticFeedback,
    onScrollbarAtTop: () -> Unit,
    lastScrollbarMonth: MutableState<String>,
    currentDateLabel: MutableState<Pair<String, String>?>
) {
    // totalItems must be at least 1, because with 0 the range 0..-1 is empty and coerceIn throws.
    // For example, index 120 with 100 items scrolls to 99.
    val clampedIndex = index.coerceIn(0, totalItems - 1)

    listState.scrollToItem(clampedIndex)

    // Every mode other than DAYS uses the month labels.
    val indices = when (activeTimelineMode) {
        ScrollbarDateFormatter.TimelineMode.DAYS -> dayIndices
        else -> monthIndices
    }

    // Fall back to the closest preceding index that has a label.
    val label = indices[index] ?: indices.entries
        .filter { it.key <= index }
        .maxByOrNull { it.key }
        ?.value

    // With labels at keys 0, 40 and 90, index 55 uses key 40. If no key is at or below the index,
    // label stays null and no haptic fires.
    label?.let { (_, displayDate) ->
        when (activeTimelineMode) {
            ScrollbarDateFormatter.TimelineMode.DAYS -> {
                val currentDay = displayDate
                // In day mode lastScrollbarMonth holds the last day string, so the tick fires once
                // per distinct non-empty day.
                if (currentDay.isNotEmpty() && currentDay != lastScrollbarMonth.value) {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    lastScrollbarMonth.value = currentDay
                    Timber.tag("AdaptiveScrollbar").d("Haptic feedback triggered for day: $currentDay")
                }
            }

            else -> {
                val currentMonth = getMonthFromDate(displayDate, null)
                if (currentMonth.isNotEmpty() && currentMonth != lastScrollbarMonth.value) {
                    hapticFeedback.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                    lastScrollbarMonth.value = currentMonth
                }
            }
        }
    }

    // This is assigned even when label is null, which clears the shown label.
    currentDateLabel.value = label

    // The raw index is tested here, so a negative index clamped to 0 does not trigger the
    // callback.
    if (index == 0) {
        onScrollbarAtTop()
    }
}
