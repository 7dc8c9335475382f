/*
 * Collects local delete results and publishes each one to the view model's delete result state,
 * then logs it. When a result asks for user permission, the file ids are saved as pending local
 * deletions. Success and failure leave the pending ids untouched.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class DeleteResultCollector(
    private val model: AISearchResultsViewModel,
    private val fileIds: List<Long>,
) : FlowCollector<DeleteResult> {
    override suspend fun emit(value: DeleteResult) {
        model._deleteResult.value = value

        when (value) {
            is DeleteResult.Success -> {
                Timber.tag("AISearchResultsVM").d("Local delete operation successful")
            }
            is DeleteResult.RequiresPermission -> {
                Timber.tag("AISearchResultsVM").d("Local delete operation requires user permission")
                // This collector never clears these ids, so they stay pending until other code
                // resets them.
                model._pendingLocalDeleteFileIds.value = fileIds
            }
            is DeleteResult.Failure -> {
                Timber.tag("AISearchResultsVM").e("Local delete operation failed: ${value.message}")
            }
        }
    }
}
