/*
 * Draws the person header only when a person is available, using the thumbnail URL held in the UI
 * state.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.components.PersonDetailHeader
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailUiState

@Composable
fun PersonDetailHeaderContent(
    displayPerson: Person?,
    uiState: State<PersonDetailUiState>
) {
    // A null person emits nothing, so no header space is taken.
    displayPerson?.let { p ->
        PersonDetailHeader(
            person = p,
            selectedThumbnailUrl = uiState.value.selectedThumbnailUrl
        )
    }
}
