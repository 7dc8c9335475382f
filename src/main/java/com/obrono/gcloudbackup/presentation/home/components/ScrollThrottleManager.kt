package com.obrono.gcloudbackup.presentation.home.components

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import kotlin.math.abs

/**
 * Manages scroll state for thumbnail loading throttling.
 */
class ScrollThrottleManager {
    companion object {
        @Volatile private var instance: ScrollThrottleManager? = null
        
        fun getInstance(): ScrollThrottleManager {
            // Double-checked locking: @Volatile makes the published instance visible across
            // threads, and the second check under the lock stops two threads creating separate
            // instances.
            return instance ?: synchronized(this) {
                instance ?: ScrollThrottleManager().also { instance = it }
            }
        }
    }

    private var lastScrollPosition = 0
    private var lastScrollTime = 0L

    private val _isFastScrolling = MutableStateFlow(false)
    val isFastScrolling: StateFlow<Boolean> = _isFastScrolling.asStateFlow()

    //Configuration: items per second threshold to consider as fast scrolling
    private val scrollVelocityThreshold = 10

    //Update scroll position and calculate scroll velocity
    // @param currentPosition The current scroll position (typically first visible item index)

    fun updateScrollPosition(currentPosition: Int) {
        try {
            val currentTime = System.currentTimeMillis()
            val timeDelta = currentTime - lastScrollTime

            // A zero or negative gap would divide by zero or reflect a clock change. Gaps of a
            // second or more, including the first call measured from time zero, only reset the
            // baseline.
            if (timeDelta > 0 && timeDelta < 1000) { // Only calculate if within 1 second
                val positionDelta = abs(currentPosition - lastScrollPosition)
                // Example: 5 items in 250 ms gives 20 items/s, above the threshold of 10.
                val velocity = (positionDelta.toFloat() / timeDelta) * 1000 // items per second

                val wasScrollingFast = _isFastScrolling.value
                _isFastScrolling.value = velocity > scrollVelocityThreshold

                // Log state changes for debugging
                if (!wasScrollingFast && _isFastScrolling.value) {
                    Timber.d("ScrollThrottleManager: Fast scroll detected (velocity: ${"%.2f".format(velocity)} items/s)")
                } else if (wasScrollingFast && !_isFastScrolling.value) {
                    Timber.d("ScrollThrottleManager: Normal scroll speed resumed")
                }
            }

            // The baseline advances even when no velocity was measured.
            lastScrollTime = currentTime
            lastScrollPosition = currentPosition
        } catch (e: Exception) {
            Timber.e(e, "ScrollThrottleManager: Error updating scroll position")
            // Any failure clears fast scrolling.
            _isFastScrolling.value = false
        }
    }

    //Reset scrolling state - call this when scrolling stops
    fun onScrollStopped() {
        try {
            if (_isFastScrolling.value) {
                Timber.d("ScrollThrottleManager: Scroll stopped, resuming normal thumbnail loading")
            }
            _isFastScrolling.value = false
        } catch (e: Exception) {
            Timber.e(e, "ScrollThrottleManager: Error in onScrollStopped")
        }
    }
}
