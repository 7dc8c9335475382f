/*
 * Bundles an icon, label and value for one entry; isPath, color and maxLines are optional,
 * defaulting to false or null.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class InfoItem(
    val icon: ImageVector,
    val label: String,
    val value: String,
    val isPath: Boolean = false,
    val color: Color? = null,
    val maxLines: Int? = null
)
