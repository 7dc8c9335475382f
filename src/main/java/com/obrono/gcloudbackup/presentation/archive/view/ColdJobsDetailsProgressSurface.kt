/*
 * Draws a small rounded surface whose content comes from
 * ColdJobsDetailsScreenComposableSingletons.dragHandle, tinted with the theme's onSurfaceVariant
 * at 40% alpha. The in-progress flag is fixed when the object is built, so a new instance is
 * needed for the surface to react when that flag changes.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ColdJobsDetailsProgressSurface(
    private val isOperationInProgress: Boolean,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Only show progress surface if no operation is in progress
        if (!isOperationInProgress) {
            // Vertical padding of 8 dp spaces the surface from the content above and below it.
            Surface(
                modifier = Modifier.padding(vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                content = ColdJobsDetailsScreenComposableSingletons.dragHandle
            )
        }
    }
}
