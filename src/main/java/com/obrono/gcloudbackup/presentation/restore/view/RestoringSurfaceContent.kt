/*
 * Shows a drag-handle surface only while no restore is running. The handle's content comes from
 * the shared singletons holder.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreUiState

internal class RestoringSurfaceContent(
    private val uiState: State<CallLogsRestoreUiState>,
) {
    @Composable
    operator fun invoke() {
        // Reading isRestoring during composition makes the handle disappear when a restore starts
        // and come back when it ends. While restoring, nothing is emitted at all.
        if (!uiState.value.isRestoring) {
            Surface(
                modifier = Modifier.padding(vertical = 8.dp),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.4f),
                content = CallLogsRestoreScreenComposableSingletons.dragHandle
            )
        }
    }
}
