/*
 * Supplies the contact preview top bar actions, showing a select-all toggle, a button that enters
 * selection mode, or nothing. Selection mode takes priority. Outside it, the entry button appears
 * only after a successful load with at least one contact, so loading, failed or empty lists show
 * no action.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel

/**
 * Declared on RowScope, so it can only be placed inside a Row-based slot such as a top bar's
 * actions.
 */
@Composable
fun RowScope.ContactPreviewTopBarActions(uiState: State<ContactPreviewUiState>, viewModel: ContactPreviewViewModel, searchQuery: MutableState<String>) {
    // Show select all button in selection mode
    if (uiState.value.isSelectionMode) {
        // The tap flips the selection, calling deselectAll when everything is selected and
        // selectAll otherwise. ContactPreviewSelectAllIcon reads the same allSelected flag, so the
        // icon matches the effect.
        IconButton(onClick = {
            if (uiState.value.allSelected) {
                viewModel.deselectAll()
            } else {
                viewModel.selectAll()
            }
        }) {
            ContactPreviewSelectAllIcon(uiState)
        }
    } else if (uiState.value.loadState is ContactPreviewLoadState.Success && uiState.value.contacts.isNotEmpty()) {
        // Show selection mode toggle button
        IconButton(onClick = {
            // Clear search query when entering selection mode
            searchQuery.value = ""
            viewModel.toggleSelectionMode()
        }) {
            // This tap starts selection mode, and the view model then makes the first branch above
            // win on the next recomposition.
            Icon(Icons.Default.CheckCircle, contentDescription = "Select")
        }
    }
}
