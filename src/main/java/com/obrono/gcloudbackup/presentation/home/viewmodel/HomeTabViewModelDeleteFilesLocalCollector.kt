/*
 * Publishes each local delete result to the view model. When deletion needs user permission, it
 * also stores the file ids this collector was built with in _pendingLocalDeleteFileIds.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Delete result collector
 */
class HomeTabViewModelDeleteFilesLocalCollector (private val viewModel: HomeTabViewModel, private val fileIds: List<Long>) : FlowCollector<DeleteResult> {
    override suspend fun emit(result: DeleteResult) {
        // This is set before branching, so Success and Failure are published too, and only
        // RequiresPermission changes any other state.
        viewModel._deleteResult.value = result
        when (result) {
            is DeleteResult.Success -> {
                Timber.d("HomeTabViewModel: Local delete operation successful")
            }

            is DeleteResult.RequiresPermission -> {
                Timber.d("HomeTabViewModel: Local delete operation requires user permission")
                // Remember the file ids awaiting the user's permission

                viewModel._pendingLocalDeleteFileIds.value = fileIds
            }

            is DeleteResult.Failure -> {
                // Failure leaves any earlier pending ids in place.
                Timber.e("HomeTabViewModel: Local delete operation failed: ${result.message}")
            }

        }
    }
}
