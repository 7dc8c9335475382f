/*
 * Couples a vector icon and title with the action run on click.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.ui.graphics.vector.ImageVector

data class LinkItem(
    val icon: ImageVector,
    val title: String,
    val onClick: () -> Unit
)
