/*
 * Applies each undo-delete result to the view model's state. Every value, null included, is first
 * published to _undoResult. A success or failure also hides the undo snackbar and clears the
 * pending undo operation. Any other value is only logged.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

internal class UndoDeleteResultCollector(
    private val viewModel: HomeTabViewModel,
) : FlowCollector<DeleteResult?> {
    override suspend fun emit(value: DeleteResult?) {
        viewModel._undoResult.value = value
        when (value) {
            is DeleteResult.Success -> {
                Timber.d("HomeTabViewModel: Undo operation successful")
                // Success and failure both end the undo window, so the snackbar flag and the
                // stored operation are cleared together.
                viewModel._showUndoSnackbar.value = false
                viewModel._undoDeleteOperation.value = null
                viewModel.viewModelScope.launch {
                }
            }

            is DeleteResult.Failure -> {
                Timber.w("HomeTabViewModel: Undo operation failed: ${value.message}")
                viewModel._showUndoSnackbar.value = false
                viewModel._undoDeleteOperation.value = null
                viewModel._undoResult.value = value
            }

            else -> {
                Timber.d("HomeTabViewModel: Undo operation result: $value")
            }
        }
    }
}
