/*
 * Holds a button's label, icon, click action and whether it can be pressed.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.ui.graphics.vector.ImageVector

data class ButtonConfig(
    val text: String,
    val icon: ImageVector,
    val action: () -> Unit,
    val enabled: Boolean
)
