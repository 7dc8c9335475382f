/*
 * Top bar refresh button that calls the view model's refresh. It is disabled while uiState reports
 * a refresh in progress, so repeated taps cannot start overlapping refreshes.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreViewModel

internal class RefreshAction(
    private val viewModel: ArchiveRestoreViewModel,
    private val uiState: androidx.compose.runtime.State<ArchiveRestoreUiState>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(
            onClick = { viewModel.refresh() },
            enabled = !uiState.value.isRefreshing
        ) {
            // Creates a RefreshIconContent on each recomposition and calls it at once to draw
            // either the spinner or the icon.
            RefreshIconContent(uiState)()
        }
    }
}
