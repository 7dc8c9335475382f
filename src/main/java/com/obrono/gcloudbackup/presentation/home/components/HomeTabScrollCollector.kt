package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Decides top-element visibility from (first visible index, offset) pairs. The last position and
 * the down-scroll counter persist in the passed states between emissions.
 */
class HomeTabScrollCollector(
    private val isDraggingScrollbar: MutableState<Boolean>,
    private val lastScrollIndex: MutableState<Int>,
    private val lastScrollOffset: MutableState<Int>,
    private val selectedFilter: State<String>,
    private val showTopElements: MutableState<Boolean>,
    private val consecutiveDownScrolls: MutableState<Int>
) : kotlinx.coroutines.flow.FlowCollector<Pair<Int, Int>> {
    
    override suspend fun emit(value: Pair<Int, Int>) {
        val firstVisibleIndex = value.first
        val firstVisibleOffset = value.second
        
        // Skip scroll processing if user is dragging scrollbar
        if (isDraggingScrollbar.value) {
            // The position is still recorded while dragging, so the first emission after release
            // compares against where the drag ended.
            lastScrollIndex.value = firstVisibleIndex
            lastScrollOffset.value = firstVisibleOffset
            return
        }
        
        // If current category is "Others", always show top immediately
        if (selectedFilter.value == "Others") {
            if (!showTopElements.value) {
                showTopElements.value = true
            }
            return
        }
        
        // Down means a higher index, or the same index with a larger offset. For example, (4, 10)
        // after (4, 0) is down, but (3, 500) after (4, 0) is not.
        val isScrollingDown = firstVisibleIndex > lastScrollIndex.value || 
                          (firstVisibleIndex >= lastScrollIndex.value && firstVisibleOffset > lastScrollOffset.value)
        
        // This is checked before direction, so index 0 with an offset under 100 always shows top
        // elements, even while moving down.
        if (firstVisibleIndex == 0 && firstVisibleOffset < 100) {
            // Always show top elements when at the very top
            showTopElements.value = true
            consecutiveDownScrolls.value = 0
        } else if (!isScrollingDown && !showTopElements.value && firstVisibleIndex <= lastScrollIndex.value - 1) {
            // Show top elements immediately when scrolling up (not near top)
            showTopElements.value = true
            consecutiveDownScrolls.value = 0
        } else if (isScrollingDown && showTopElements.value) {
            // If scrolling down and currently showing top elements, hide them only after a jump of
            // at least 3 items or more than 20 consecutive down scrolls
            consecutiveDownScrolls.value = consecutiveDownScrolls.value + 1
            
            // The counter was already incremented for this emission. Hiding happens on a jump such
            // as index 2 to 5, or on the 21st consecutive down emission.
            if (firstVisibleIndex >= lastScrollIndex.value + 3 || consecutiveDownScrolls.value > 20) {
                showTopElements.value = false
                consecutiveDownScrolls.value = 0
            }
        } else if (!isScrollingDown) {
            // Reset consecutive down scrolls when scrolling up
            consecutiveDownScrolls.value = 0
        }
        
        // The "Others" and drag branches return earlier. In "Others" the last position is left
        // unchanged.
        lastScrollIndex.value = firstVisibleIndex
        lastScrollOffset.value = firstVisibleOffset
    }
}
