package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Style bundle for a banner: colours, icon and text.
 */
internal data class BannerStyle(
    val backgroundColor: Color,
    val contentColor: Color,
    val icon: ImageVector,
    val text: String
)
