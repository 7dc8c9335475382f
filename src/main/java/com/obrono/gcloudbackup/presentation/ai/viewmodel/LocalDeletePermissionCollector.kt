/*
 * Publishes each local-delete result into the view model. Once the result is Success or Failure,
 * it clears the pending local file ids, and any other result keeps them.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Collector for the local-delete permission result flow.
 */
internal class LocalDeletePermissionCollector(
    private val viewModel: AISearchResultsViewModel,
) : FlowCollector<DeleteResult> {
    override suspend fun emit(value: DeleteResult) {
        viewModel._deleteResult.value = value
        // Only these two outcomes end the pending request. Both clear the same ids and differ only
        // in log level.
        if (value is DeleteResult.Success) {
            Timber.tag("AISearchResultsVM").d("Local deletion after permission - successful")
            viewModel._pendingLocalDeleteFileIds.value = null
        } else if (value is DeleteResult.Failure) {
            Timber.tag("AISearchResultsVM")
                .e("Local deletion after permission - failed: ${value.message}")
            viewModel._pendingLocalDeleteFileIds.value = null
        }
    }
}
