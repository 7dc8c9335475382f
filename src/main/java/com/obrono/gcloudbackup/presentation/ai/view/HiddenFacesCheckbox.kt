/*
 * A display-only composable checkbox that is ticked whenever showHiddenFaces is true in the shared
 * people UI state.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.material3.Checkbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleUiState

internal class HiddenFacesCheckbox(
    private val uiState: State<PeopleUiState>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null onCheckedChange makes the checkbox non-interactive, so any toggling has to be
        // handled around it.
        Checkbox(
            checked = uiState.value.showHiddenFaces,
            onCheckedChange = null
        )
    }
}
