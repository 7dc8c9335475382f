/*
 * Draws the contact preview's top bar navigation button, whose icon comes from
 * ContactPreviewNavigationIconContent given the same state and whose tap has one of two effects.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavController
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactPreviewViewModel

@Composable
fun ContactPreviewNavigationIcon(uiState: State<ContactPreviewUiState>, viewModel: ContactPreviewViewModel, navController: NavController) {
    IconButton(
        onClick = {
            if (uiState.value.isSelectionMode) {
                viewModel.toggleSelectionMode()
            } else {
                navController.popBackStack()
            }
        }
    ) {
        ContactPreviewNavigationIconContent(uiState)
    }
}
