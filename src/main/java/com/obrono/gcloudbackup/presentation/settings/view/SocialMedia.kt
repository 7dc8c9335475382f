/*
 * Describes one social link with its name, target URL, composable icon and gradient colors.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

data class SocialMedia(
    val name: String,
    val url: String,
    val icon: @Composable () -> Unit,
    val gradient: List<Color>
)
