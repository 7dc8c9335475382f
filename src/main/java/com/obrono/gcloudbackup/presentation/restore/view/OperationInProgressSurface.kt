package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Rounded surface shown only while no operation is in progress.
 *
 * @param isOperationInProgress When true, nothing is shown
 */
@Composable
internal fun OperationInProgressSurface(
    isOperationInProgress: Boolean
) {
    // While an operation runs, nothing is composed here, so the surface takes no space at all.
    if (!isOperationInProgress) {
        // There is no content; only the padding and the translucent rounded fill are drawn.
        Surface(
            modifier = Modifier.padding(vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
        ) {}
    }
}

/**
 * Emits nothing while an operation is in progress, so content below moves up by the handle's
 * height.
 */
@Composable
fun SurfaceUnlessInProgress(isOperationInProgress: Boolean){
    if (!isOperationInProgress) {
        // Drag handle shown only while no operation is running
        Surface(
            modifier = Modifier.padding(vertical = 8.dp),
            shape = RoundedCornerShape(16.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f)
        ) {
            // The 4 dp bar plus 8 dp padding above and below gives 20 dp of height.
            Box(Modifier.size(width = 32.dp, height = 4.dp))
        }
    }
}
