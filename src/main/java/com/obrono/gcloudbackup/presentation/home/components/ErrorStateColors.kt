/*
 * Groups the five colors for an error state's border, background, text and button.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.ui.graphics.Color

private data class ErrorStateColors(
    val borderColor: Color,
    val backgroundColor: Color,
    val textColor: Color,
    val buttonColor: Color,
    val buttonTextColor: Color
)
