package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.compositionLocalOf

/**
 * CompositionLocal for bottom bar height
 * Provides the bottom bar height in pixels to descendant composables
 */
val LocalBottomBarHeightPx = compositionLocalOf { 0 }
