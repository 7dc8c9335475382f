/*
 * Copies each local deletion result into _deleteResult. When the system asks for user consent, it
 * also keeps the requested ids in _pendingLocalDeleteFileIds. Success and failure are only logged
 * and nothing is reset here, so the last result stays until it is overwritten.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Handle local delete operations collection
 */
class DeleteResultCollector(
    private val viewModel: HomeTabViewModel,
    private val fileIds: List<Long>
) : FlowCollector<DeleteResult> {

    override suspend fun emit(result: DeleteResult) {
        viewModel._deleteResult.value = result
        when (result) {
            is DeleteResult.RequiresPermission -> {
                Timber.d("HomeTabViewModel: Local delete operation requires user permission")
                viewModel._pendingLocalDeleteFileIds.value = fileIds
            }

            is DeleteResult.Success -> {
                Timber.d("HomeTabViewModel: Local delete operation successful")
            }

            is DeleteResult.Failure -> {
                Timber.e("HomeTabViewModel: Local delete operation failed: ${result.message}")
            }
        }
    }
}
