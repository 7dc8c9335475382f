/*
 * Works out bottom spacing in Dp for the photo viewer from the system bottom inset, whether an ad
 * banner is shown and whether the navigation bar draws over content. Sizes come from
 * ViewerConstants, except a fixed 20 dp toolbar extra. The methods keep no state and can be called
 * in any order; logScreenConfiguration only writes its inputs to Logcat.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer.utils

import android.util.Log
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object DensityHelper {

    /**
     * Picks one of three sums, and the ads check comes first, so the overlay flag only decides
     * whether the inset and extra margin are added. It logs only when logTag is non-null.
     */
    fun calculatePhotoPadding(
        isNavigationBarOverlay: Boolean,
        shouldShowAds: Boolean,
        systemBottomInset: Dp,
        logTag: String? = null
    ): Dp {
        val navigationBarHeight = systemBottomInset
        val bannerHeight = ViewerConstants.BANNER_HEIGHT_DP
        val spacing = ViewerConstants.MIN_GAP_DP
        val extraMargin = ViewerConstants.OVERLAY_EXTRA_MARGIN_DP

        return when {
            !shouldShowAds -> {
                // Without ads, an overlaying bar adds its inset and the extra margin to the
                // minimum gap; a solid bar gives the gap alone.
                val padding = if (isNavigationBarOverlay) {
                    navigationBarHeight + spacing + extraMargin
                } else {
                    spacing
                }

                logTag?.let {
                    Log.d(
                        it,
                        "NO ADS mode (${if (isNavigationBarOverlay) "OVERLAY" else "SOLID"}): photoPadding=$padding"
                    )
                }

                padding
            }

            isNavigationBarOverlay -> {
                val padding = navigationBarHeight + bannerHeight + spacing + extraMargin

                logTag?.let {
                    Log.d(
                        it,
                        "OVERLAY mode: photoPadding=$padding (navBar=$navigationBarHeight + banner=$bannerHeight + gap=$spacing + extraMargin=$extraMargin)"
                    )
                }

                padding
            }

            else -> {
                // Solid bar with ads leaves the inset out, so the result is banner height plus gap
                // whatever systemBottomInset is.
                val padding = bannerHeight + spacing

                logTag?.let {
                    Log.d(
                        it,
                        "SOLID mode: photoPadding=$padding (banner=$bannerHeight + gap=$spacing)"
                    )
                }

                padding
            }
        }
    }

    /**
     * Unlike photo padding, this always adds the inset and gesture clearance and ignores overlay
     * mode; ads add the banner height and 20 dp more. With a 24 dp inset and ads off, the result
     * is 24 dp plus the clearance.
     */
    fun calculateToolbarBottomSpacing(
        shouldShowAds: Boolean,
        systemBottomInset: Dp
    ): Dp {
        val navigationBarHeight = systemBottomInset
        val bannerHeight = ViewerConstants.BANNER_HEIGHT_DP
        val toolbarExtraSpacing = 20.dp
        val gestureClearance = ViewerConstants.GESTURE_NAV_BAR_CLEARANCE

        return if (shouldShowAds) {
            val spacing = navigationBarHeight + gestureClearance + bannerHeight + toolbarExtraSpacing
            spacing
        } else {
            val spacing = navigationBarHeight + gestureClearance
            spacing
        }
    }

    fun logScreenConfiguration(
        logTag: String,
        screenWidthDp: Int,
        screenHeightDp: Int,
        densityDpi: Int,
        density: Float,
        systemBottomInset: Dp,
        shouldShowAds: Boolean,
        isNavigationBarOverlay: Boolean?
    ) {
        Log.d(logTag, "=== Screen Configuration ===")
        Log.d(logTag, "Screen: ${screenWidthDp}x${screenHeightDp} dp")
        Log.d(logTag, "DPI: $densityDpi")
        Log.d(logTag, "Density: $density")
        Log.d(logTag, "systemBottomInset: $systemBottomInset")
        Log.d(logTag, "shouldShowAds: $shouldShowAds")
        Log.d(logTag, "=== Navigation Bar Behavior ===")
        Log.d(
            logTag,
            "Detection result: ${
                when (isNavigationBarOverlay) {
                    true -> "OVERLAY"
                    false -> "SOLID"
                    null -> "UNKNOWN"
                }
            }"
        )
        // A null overlay flag means detection gave no answer; it is logged as UNKNOWN and as
        // unavailable.
        Log.d(logTag, "Detection available: ${isNavigationBarOverlay != null}")
    }
}
