/*
 * Draws the refresh button's content from uiState: a small progress spinner while a refresh is
 * running, otherwise the standard refresh icon.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreUiState

internal class RefreshIconContent(
    private val uiState: androidx.compose.runtime.State<ArchiveRestoreUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading isRefreshing through State makes this composable recompose when the value flips,
        // which swaps the spinner and the icon.
        if (uiState.value.isRefreshing) {
            // Sized at 20 dp with a 2 dp stroke to fit inside the icon button, and tinted with the
            // theme's onSurface colour.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onSurface,
                strokeWidth = 2.dp
            )
        } else {
            // The content description gives screen readers a label for this otherwise textless
            // button.
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = "Refresh"
            )
        }
    }
}
