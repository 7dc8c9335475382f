package com.obrono.gcloudbackup.presentation.home.components.viewer.utils

import androidx.compose.ui.unit.dp
import timber.log.Timber

/**
 * Viewer-specific layout, timing, and animation constants.
 */
object ViewerConstants {

    // ==================== Layout Dimensions ====================

    /** Top app bar height */
    val TOP_BAR_HEIGHT = 56.dp

    /** Bottom navigation bar content height */
    val BOTTOM_BAR_CONTENT_HEIGHT = 70.dp

    /** Bottom navigation vertical padding */
    val BOTTOM_BAR_PADDING_VERTICAL = 4.dp

    /** Minimum gap between adjacent viewer elements */
    val ELEMENT_GAP = 8.dp

    /** Icon size in top bar */
    val TOP_BAR_ICON_SIZE = 26.dp

    /** Icon size in bottom action bar */
    val BOTTOM_BAR_ICON_SIZE = 26.dp

    /** Icon button touch target size */
    val ICON_BUTTON_TOUCH_TARGET = 48.dp

    /** Menu dropdown width */
    val MORE_MENU_WIDTH = 180.dp

    // ==================== Banner Overlap Detection ====================

    /** Estimated ad banner height */
    val BANNER_HEIGHT_DP = 60.dp

    /** Extra margin used for overlays when the banner is visible */
    val OVERLAY_EXTRA_MARGIN_DP = 45.dp

    /** Minimum gap between content and an overlay element */
    val MIN_GAP_DP = 4.dp

    /** Estimated video controls separator height */
    val VIDEO_CONTROLS_SEPARATOR_HEIGHT = 4.dp

    /** Estimated gesture nav bar clearance beyond the viewer content column */
    val GESTURE_NAV_BAR_CLEARANCE = 50.dp

    /** Navigation bar height threshold for gesture-based navigation */
    val GESTURE_NAV_BAR_THRESHOLD = 24.dp

    /** Compact loading indicator size */
    val COMPACT_LOADING_INDICATOR_SIZE = 24.dp

    /** Thin stroke width for compact loading indicators */
    val LOADING_INDICATOR_STROKE_WIDTH = 2.dp

    // ==================== UI Element Offsets & Spacing ====================

    /** Offset for top bar/context menu (below top bar + small gap) */
    val TOP_BAR_BOTTOM_OFFSET = 64.dp

    /** Vertical padding for snackbars from edges */
    val NOTIFICATION_VERTICAL_PADDING = 48.dp

    /** Offset for more menu (below top bar) */
    val MORE_MENU_TOP_OFFSET = 56.dp

    /** More menu horizontal offset */
    val MORE_MENU_END_PADDING = 8.dp

    /** Video controls extra padding */
    val VIDEO_CONTROLS_EXTRA_PADDING = 8.dp

    // ==================== Timing (milliseconds) ====================

    /** Delay before showing an ad */
    const val AD_SHOW_DELAY_MS = 1000L

    /** Minimum swipes before showing an ad */
    const val SWIPE_THRESHOLD_FOR_AD = 10

    /** Time between ad reloads */
    const val AD_RELOAD_DELAY_MS = 3000L

    /** Delay for the file existence check */
    const val FILE_EXISTENCE_CHECK_DELAY_MS = 500L

    /** Ad threshold delay */
    const val AD_THRESHOLD_DELAY_MS = 500L

    /** Duration to display snackbar notifications before auto-dismissing */
    const val NOTIFICATION_DISPLAY_DURATION_MS = 3000L

    /** Delay between dismissing one notification and showing the next */
    const val NOTIFICATION_TRANSITION_DELAY_MS = 250L

    /** Delay before controls are hidden automatically */
    const val AUTO_HIDE_CONTROLS_DELAY_MS = 3000L

    /** Video position polling interval for progress updates */
    const val VIDEO_CONTROL_UPDATE_INTERVAL_MS = 100L

    // ==================== Animation ====================

    const val FADE_ANIMATION_DURATION_MS = 300

    /** Sequential appearance of action buttons */
    const val BUTTON_ANIMATION_DELAY_0 = 0
    /**
     * Each following button starts 50 ms after the previous one, so the sixth begins 250 ms in.
     */
    const val BUTTON_ANIMATION_DELAY_1 = 50
    const val BUTTON_ANIMATION_DELAY_2 = 100
    const val BUTTON_ANIMATION_DELAY_3 = 150
    const val BUTTON_ANIMATION_DELAY_4 = 200
    const val BUTTON_ANIMATION_DELAY_5 = 250

    // ==================== Zoom Limits ====================

    const val MIN_ZOOM_SCALE_FOR_TAP = 1.01f  // Min scale to consider "zoomed" (prevents float imprecision)
    const val MAX_ZOOM_SCALE = 3.0f            // Maximum zoom scale
    const val DOUBLE_TAP_ZOOM_SCALE = 2.5f     // Scale a double tap zooms to
    const val ZOOM_ANIMATION_DURATION_MS = 300 // Duration of the double-tap zoom animation

    // ==================== Helper Functions ====================

    /**
     * Detect if image's bottom edge overlaps with banner zone.
     *
     * The image is fitted into the container keeping its aspect ratio and centered vertically.
     * It overlaps the banner when its bottom edge exceeds bannerTopY = containerHeight - bannerHeight.
     */
    fun calculateImageOverlapsBanner(
        containerWidthPx: Float,
        containerHeightPx: Float,
        imageWidth: Int,
        imageHeight: Int,
        bannerHeightPx: Float
    ): Boolean {
        // Non-positive image sizes report no overlap. This also keeps the aspect-ratio division
        // below from dividing by zero.
        if (imageWidth <= 0 || imageHeight <= 0) return false
        val imageAspectRatio = imageWidth.toFloat() / imageHeight
        // Comparing the two width-to-height ratios decides which side limits the fitted image.
        val containerAspectRatio = containerWidthPx / containerHeightPx

        // If image is wider than container (relative), width constrains the rendered height.
        // Otherwise the image fills the container height.
        val scaledImageHeight = if (imageAspectRatio > containerAspectRatio) {
            // Example: a 1080x1920 px container (ratio 0.5625) with a 4000x3000 image (ratio
            // 1.333) gives 1080 / 1.333 = 810 px tall. Its bottom is (1920 - 810) / 2 + 810 =
            // 1365, above a 160 px banner's top at 1760, so there is no overlap.
            containerWidthPx / imageAspectRatio
        } else {
            // The image spans the full height, so its bottom equals containerHeightPx and any
            // positive bannerHeightPx makes it overlap.
            containerHeightPx
        }

        // Scaled image is centered vertically (Alignment.Center)
        val scaledImageBottom = (containerHeightPx - scaledImageHeight) / 2f + scaledImageHeight

        // Banner occupies bottom bannerHeightPx of the container
        val bannerTopY = containerHeightPx - bannerHeightPx

        // Image overlaps when its bottom edge is below the banner's top edge
        val overlaps = scaledImageBottom > bannerTopY
        Timber.d(
            "OVERLAP: $overlaps containerAR=${containerAspectRatio}, imageAR=${imageAspectRatio}, renderedH=$scaledImageHeight, bottomEdge=$scaledImageBottom, bannerTop=$bannerTopY"
        )
        // The comparison is strict, so a bottom edge landing exactly on the banner top does not
        // count as overlapping.
        return overlaps
    }
}
