/*
 * Writes the result of a batch delete into two int refs owned by the caller, who reads them once
 * collection ends; loading and any other states leave both refs unchanged.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.BatchDeleteResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class RunBulkDeleteCollector(
    private val deleted: Ref.IntRef,
    private val failed: Ref.IntRef,
    private val ids: List<Long>
) : FlowCollector<RequestState<BatchDeleteResult>> {
    override suspend fun emit(state: RequestState<BatchDeleteResult>) {
        when (state) {
            is RequestState.Success -> {
                deleted.element = state.data.deletedCount
                failed.element = state.data.failedCount
            }
            is RequestState.Error -> {
                Timber.tag("PeopleVM").e("runBulkDelete: ${state.message}")
                // On error all requested ids count as failed and deleted keeps its prior value,
                // e.g. 4 ids gives failed = 4.
                failed.element = ids.size
            }
            else -> {}
        }
    }
}
