/*
 * Gets the delete sheet ready for the selected files. It asks the view model which files still
 * exist on the device, stores that map, chooses whether to skip straight to server-only
 * confirmation, and then opens the sheet.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PersonDetailViewModel

internal class PersonDetailDeleteCheck(
    private val viewModel: PersonDetailViewModel,
    private val localFileExistence: MutableState<Map<Long, Boolean>>,
    private val deleteSkipToConfirmation: MutableState<DeleteOption?>,
    private val showDeleteSheet: MutableState<Boolean>
) {

    suspend operator fun invoke() {
        val existence = viewModel.checkFilesExistLocally(viewModel.getSelectedFiles().map { it.id })
        localFileExistence.value = existence
        // Without any local copy only the server-side delete applies
        deleteSkipToConfirmation.value =
            if (existence.values.none { it }) DeleteOption.SERVER_ONLY else null
        // The sheet opens only after the existence map and the skip option are set, so it reads
        // both final values.
        showDeleteSheet.value = true
    }
}
