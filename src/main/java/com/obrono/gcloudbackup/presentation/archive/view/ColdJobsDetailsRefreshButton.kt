/*
 * A row action that asks the view model to refresh and shows a small spinner in place of the icon
 * while a refresh is running. Both the enabled flag and the button content read isRefreshing from
 * the same state. The button is therefore disabled for exactly as long as the spinner shows, so
 * taps cannot start overlapping refresh requests.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel

internal class ColdJobsDetailsRefreshButton(
    private val viewModel: ColdJobsDetailsViewModel,
    private val uiState: State<ColdJobsDetailsUiState>,
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // uiState.value is read during composition, so a change to isRefreshing recomposes this
        // button and swaps the icon and the spinner.
        IconButton(
            onClick = { viewModel.refresh() },
            enabled = !uiState.value.isRefreshing,
        ) {
            if (uiState.value.isRefreshing) {
                // A 20 dp size with a 2 dp stroke keeps the spinner smaller than the default 24 dp
                // Material icon it replaces.
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    strokeWidth = 2.dp
                )
            } else {
                Icon(
                    imageVector = Icons.Default.Refresh,
                    contentDescription = "Refresh"
                )
            }
        }
    }
}
