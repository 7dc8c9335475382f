package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.gestures.snapping.SnapLayoutInfoProvider
import androidx.compose.foundation.lazy.grid.LazyGridItemInfo
import androidx.compose.foundation.lazy.grid.LazyGridState
import kotlin.math.abs

/**
 * Snap layout info provider that only snaps to section headers.
 * Items whose index is not in [headerIndices] are ignored during fling calculations.
 */
internal class HeaderSnapLayoutInfoProvider(
    private val lazyGridState: LazyGridState,
    private val headerIndices: Set<Int>
) : SnapLayoutInfoProvider {

    /**
     * Only visible headers can be targets. Zero velocity takes the backward branch, and either
     * branch falls back to the first visible header.
     */
    override fun calculateSnapOffset(currentVelocity: Float): Float {
        val layoutInfo = lazyGridState.layoutInfo
        val visibleItemsInfo = layoutInfo.visibleItemsInfo
        
        if (visibleItemsInfo.isEmpty()) return 0f

        val viewportStart = layoutInfo.viewportStartOffset
        
        // Find headers based on scroll direction
        val targetHeader = if (currentVelocity > 0) {
            // Scrolling forward, find the closest header at or below viewport start
            visibleItemsInfo
                .filter { headerIndices.contains(it.index) && it.offset.y >= viewportStart }
                .minByOrNull { it.offset.y }
                ?: visibleItemsInfo.filter { headerIndices.contains(it.index) }.firstOrNull()
        } else {
            // Scrolling backward, find the closest header at or above viewport start
            visibleItemsInfo
                .filter { headerIndices.contains(it.index) && it.offset.y <= viewportStart }
                .maxByOrNull { it.offset.y }
                ?: visibleItemsInfo.filter { headerIndices.contains(it.index) }.firstOrNull()
        }

        // If no header found, fallback to closest header
        val finalTarget = targetHeader ?: visibleItemsInfo
            .filter { headerIndices.contains(it.index) }
            .minByOrNull { abs(it.offset.y - viewportStart) }

        // Distance from viewport start to the chosen header, e.g. a header at y=120 with start 0
        // gives 120. It is 0 when no header is visible, so nothing moves.
        return finalTarget?.let { 
            (it.offset.y - viewportStart).toFloat()
        } ?: 0f
    }

    /**
     * Always 0, so decayOffset is ignored and the snap target comes only from the currently
     * visible layout.
     */
    override fun calculateApproachOffset(velocity: Float, decayOffset: Float): Float {
        return 0f
    }
}
