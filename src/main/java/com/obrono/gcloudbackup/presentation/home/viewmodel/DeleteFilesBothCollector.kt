/*
 * Mirrors each stage of a combined local-and-server deletion into the view model's state flows.
 * Every result is first stored in _bothDeleteState; terminal outcomes then wait a few seconds and
 * reset it to null, so the outcome stays visible for that long. Because emit suspends during that
 * wait, it does not return to the flow until the reset is done.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Handle both deletion operations collection
 */
class DeleteFilesBothCollector(
    private val viewModel: HomeTabViewModel,
    private val fileIds: List<Long>
) : FlowCollector<BothDeletionResult> {

    override suspend fun emit(result: BothDeletionResult) {
        // Written before the branch so that every variant reaches observers, including the phase
        // results that do nothing else.
        viewModel._bothDeleteState.value = result
        when (result) {
            is BothDeletionResult.PermissionRequired -> {
                Timber.d("HomeTabViewModel: Both deletion requires permission for local files")
                // The ids are stored before the intent is exposed through _deleteResult, so
                // whatever reacts to RequiresPermission can already find the files it concerns.
                viewModel._pendingBothDeleteFileIds.value = fileIds
                viewModel._deleteResult.value = DeleteResult.RequiresPermission(result.intent)
            }

            is BothDeletionResult.BothSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion successful")
                // Album sync runs on full and partial success only, never after either failure.
                viewModel.syncAlbumsAfterDeletion()
                // Success is held for 2000 ms, partial success for 3000 ms and failures for 5000
                // ms before clearing.
                delay(2000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.PartialSuccess -> {
                Timber.w(
                    "HomeTabViewModel: Partial deletion success - local: ${result.localSuccess}, server: ${result.serverMessage}"
                )
                viewModel.syncAlbumsAfterDeletion()
                delay(3000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.LocalFailure -> {
                Timber.e("HomeTabViewModel: Both deletion failed at some stage")
                delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.ServerFailure -> {
                Timber.e("HomeTabViewModel: Both deletion failed at some stage")
                delay(5000)
                viewModel._bothDeleteState.value = null
            }

            is BothDeletionResult.LocalInProgress -> {
                // Phase results are only logged, and the state set on entry is left as is.
                Timber.d("HomeTabViewModel: Both deletion - local phase in progress")
            }

            is BothDeletionResult.ServerInProgress -> {
                Timber.d("HomeTabViewModel: Both deletion server phase: $result")
            }

            is BothDeletionResult.LocalSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion - local phase successful")
            }

            is BothDeletionResult.ServerSuccess -> {
                Timber.d("HomeTabViewModel: Both deletion server phase: $result")
            }
        }
    }
}
