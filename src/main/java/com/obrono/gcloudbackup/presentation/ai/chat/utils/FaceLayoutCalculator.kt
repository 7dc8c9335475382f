/*
 * Picks avatar size, gap and vertical padding for a row of participant faces from the screen width
 * in dp, then works out how many faces fit in the row and how many go into an overflow count.
 * Widths split into three tiers at 400 and 340 dp. getDeviceTier returns 0, 1 or 2 on those same
 * thresholds, and getOverflowTextSize uses that tier with the overflow count to size the badge
 * text.
 */
package com.obrono.gcloudbackup.presentation.ai.chat.utils

object FaceLayoutCalculator {

    private const val HORIZONTAL_PADDING = 24

    // Device tier specific avatar sizes
    private const val AVATAR_SIZE_HIGH_END = 36
    private const val AVATAR_SIZE_MID_RANGE = 34
    private const val AVATAR_SIZE_LOW_END = 32

    // Gap sizes
    private const val GAP_HIGH_END = 4
    private const val GAP_MID_RANGE = 3
    private const val GAP_LOW_END = 2

    /**
     * How many faces are visible and how many are counted as overflow
     */
    data class VisibleFacesResult(
        val visibleFaces: Int,
        val overflowCount: Int,
        val config: FaceLayoutConfig
    )

    data class FaceLayoutConfig(
        val avatarSize: Int,
        val gap: Int,
        val verticalPaddingTop: Int,
        val verticalPaddingBottom: Int
    )

    fun calculateVisibleFaces(
        screenWidthDp: Int,
        totalFaces: Int
    ): VisibleFacesResult {

        val facesConfig = when {
            screenWidthDp >= 400 -> {
                // High-end: 400dp+
                FaceLayoutConfig(AVATAR_SIZE_HIGH_END, GAP_HIGH_END, 4, 2)
            }
            screenWidthDp >= 340 -> {
                // Mid-range: 340dp+
                FaceLayoutConfig(AVATAR_SIZE_MID_RANGE, GAP_MID_RANGE, 3, 2)
            }
            else -> {
                // Low-end: below 340dp
                FaceLayoutConfig(AVATAR_SIZE_LOW_END, GAP_LOW_END, 2, 1)
            }
        }

        val usableWidth = screenWidthDp - HORIZONTAL_PADDING
        val faceSlotWidth = facesConfig.avatarSize + facesConfig.gap
        /**
         * The last face needs no trailing gap, so one gap is added back before dividing; at 360 dp
         * the mid tier gives usable 336, slot 37, and (336 + 3) / 37 = 9.
         */
        val maxFaces = (usableWidth + facesConfig.gap) / faceSlotWidth

        /**
         * In every branch the visible faces plus the overflow add up to totalFaces.
         */
        val (visibleFaces, overflowCount) = when {
            totalFaces <= 1 -> {
                // Zero or one participant: never overflow
                Pair(totalFaces, 0)
            }
            // A full row gives one slot to the badge, so with maxFaces 9 and 12 faces, 8 are shown
            // and 4 overflow.
            totalFaces >= maxFaces -> {
                // Reserve space for overflow badge, so we show one fewer avatar
                val shownFaces = maxFaces - 1
                Pair(shownFaces, totalFaces - shownFaces)
            }
            else -> {
                // Show one fewer face and count it as overflow
                Pair(totalFaces - 1, 1)
            }
        }

        return VisibleFacesResult(visibleFaces, overflowCount, facesConfig)
    }

    fun getDeviceTier(screenWidthDp: Int): Int {
        return when {
            screenWidthDp >= 400 -> 0 // High-end
            screenWidthDp >= 340 -> 1 // Mid-range
            else -> 2 // Low-end
        }
    }

    /**
     * Larger counts get smaller text, from 11 for a single digit on tier 0 down to 6 for 100 or
     * more on tier 2; any tier other than 0 or 1 gets the smallest size.
     */
    fun getOverflowTextSize(overflowCount: Int, deviceTier: Int): Int {
        return when {
            overflowCount >= 100 -> when (deviceTier) {
                0 -> 8
                1 -> 7
                else -> 6
            }
            overflowCount >= 10 -> when (deviceTier) {
                0 -> 10
                1 -> 9
                else -> 8
            }
            else -> when (deviceTier) {
                0 -> 11
                1 -> 10
                else -> 9
            }
        }
    }
}
