/*
 * Supplies the size of the drag handle, an empty 32 by 4 dp Box with no colour of its own.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object CallLogPreviewDragHandleBar {
    @Composable operator fun invoke() {
        Box(
            Modifier
                .size(32.dp, 4.dp)
        )
    }
}
