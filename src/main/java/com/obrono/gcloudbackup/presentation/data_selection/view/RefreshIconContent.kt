/*
 * Draws the refresh action's icon from the current UI state: a small spinner while a refresh is
 * running, and the standard refresh icon with a spoken label otherwise.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionUiState

internal class RefreshIconContent(
    private val uiState: State<DataSelectionUiState>
) {

    @Composable
    operator fun invoke() {
        // Reading the State's value inside the composable subscribes this scope, so a change to
        // isRefreshing recomposes it and swaps the spinner and the icon.
        val state: DataSelectionUiState = uiState.value
        if (state.isRefreshing) {
            // Sized at 20dp with a 2dp stroke in the onSurface colour, so the spinner fits inside
            // the icon button.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                strokeWidth = 2.dp,
                color = MaterialTheme.colorScheme.onSurface
            )
        } else {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = stringResource(R.string.cd_refresh)
            )
        }
    }
}
