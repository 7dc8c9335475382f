package com.obrono.gcloudbackup.presentation.auth.loading.view

/**
 * Window size classes for responsive design
 */
enum class WindowSizeClass {
    /**
     * Declared smallest to largest, so ordinal order follows size.
     */
    COMPACT,
    MEDIUM,
    EXPANDED
}
