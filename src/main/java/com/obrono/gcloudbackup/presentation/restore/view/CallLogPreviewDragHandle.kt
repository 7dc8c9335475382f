/*
 * Draws a small pill-shaped handle by putting a fixed-size bar inside a rounded, translucent
 * Surface.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object CallLogPreviewDragHandle {
    @Composable operator fun invoke() {
        // The Surface supplies the 16 dp rounded shape and the onSurfaceVariant colour at 40 %
        // opacity, and the bar gives it its 32 by 4 dp size.
        Surface(
            modifier = Modifier.padding(vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
            content = {
                CallLogPreviewDragHandleBar()
            }
        )
    }
}
