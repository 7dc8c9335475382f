/*
 * Handles the result of a local deletion run after permission was granted. Every result is first
 * published to the view model's delete result. Success clears the pending local ids, emits a
 * success message with the number of localFileIds and leaves selection mode. Failure clears the
 * pending ids and emits a generic error. Any other result only updates the delete result.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class HandleDeletePermissionResultCollector(
    private val viewModel: PersonDetailViewModel,
    private val localFileIds: List<Long>
) : FlowCollector<DeleteResult> {
    override suspend fun emit(value: DeleteResult) {
        // Set before branching, so results that are otherwise ignored still reach observers of the
        // delete result.
        viewModel._deleteResult.value = value
        when (value) {
            is DeleteResult.Success -> {
                Timber.tag("PersonDetailVM").d("Local deletion after permission successful")
                viewModel._pendingLocalDeleteFileIds.value = null
                viewModel._events.emit(
                    PersonDetailEvent.ShowSuccess(
                        viewModel.context.getString(
                            R.string.people_files_deleted,
                            localFileIds.size
                        )
                    )
                )
                // Selection mode is left only on success; after a failure the selection stays.
                viewModel.exitSelectionMode()
            }

            is DeleteResult.Failure -> {
                Timber.tag("PersonDetailVM")
                    .e("Local deletion after permission failed: ${value.message}")
                viewModel._pendingLocalDeleteFileIds.value = null
                viewModel._events.emit(
                    PersonDetailEvent.ShowError(
                        viewModel.context.getString(R.string.error_delete_operation_issue)
                    )
                )
            }

            else -> { /* Ignore other results */
            }
        }
    }
}
