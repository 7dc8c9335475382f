/*
 * Publishes each local DeleteResult that follows a granted permission to _deleteResult and clears
 * _pendingLocalDeleteFileIds once the outcome is final.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Custom FlowCollector for handling local deletion after permission
 */
class LocalDeletePermissionCollector(
    private val viewModel: HomeTabViewModel
) : FlowCollector<DeleteResult> {
    override suspend fun emit(result: DeleteResult) {
        viewModel._deleteResult.value = result
        // Only Success and Failure count as final; any other DeleteResult, such as
        // RequiresPermission, is still published but keeps the pending IDs.
        when (result) {
            is DeleteResult.Success -> {
                Timber.d("HomeTabViewModel: Local deletion after permission - successful")
                viewModel._pendingLocalDeleteFileIds.value = null
            }

            is DeleteResult.Failure -> {
                Timber.e("HomeTabViewModel: Local deletion after permission - failed: ${result.message}")
                viewModel._pendingLocalDeleteFileIds.value = null
            }

            else -> Unit
        }
    }
}
