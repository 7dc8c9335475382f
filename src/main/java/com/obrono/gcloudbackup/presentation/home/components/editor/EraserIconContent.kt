/*
 * Draws the eraser toggle icon from a shared MutableState flag; invoke reads the flag during
 * composition, so when it changes elsewhere Compose redraws the icon with the matching label, size
 * and tint.
 */
package com.obrono.gcloudbackup.presentation.home.components.editor

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class EraserIconContent(private val isEraserActive: MutableState<Boolean>) {

    // Icon grows and turns red while the eraser is active
    @Composable
    operator fun invoke() {
        // All three properties read the same flag, so the spoken label switches between "Eraser"
        // and "Exit Eraser" together with the size and color.
        Icon(
            imageVector = Icons.Default.AutoFixOff,
            contentDescription = if (isEraserActive.value) "Exit Eraser" else "Eraser",
            modifier = Modifier.size(if (isEraserActive.value) 28.dp else 24.dp),
            tint = if (isEraserActive.value) Color.Red else Color.White
        )
    }
}
