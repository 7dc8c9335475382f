/*
 * Bundles a composable icon lambda, title, description and gradient colors for one entry.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

data class FeatureItem(
    val icon: @Composable () -> Unit,
    val title: String,
    val description: String,
    val gradient: List<Color>
)
