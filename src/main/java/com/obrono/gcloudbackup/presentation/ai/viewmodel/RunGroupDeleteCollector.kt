/*
 * Turns the state stream of a grouped-face delete into counts held in two caller-owned int refs,
 * and logs the primary ids with the outcome on success or error.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.DeleteGroupResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/** Collector for the grouped-face delete: records the deleted count on success, or counts every
 *  primary id as failed on error. */
internal class RunGroupDeleteCollector(
    private val primaryIds: List<Long>,
    private val deleted: Ref.IntRef,
    private val failed: Ref.IntRef
) : FlowCollector<RequestState<DeleteGroupResult>> {
    override suspend fun emit(state: RequestState<DeleteGroupResult>) {
        when (state) {
            is RequestState.Success -> {
                Timber.tag("PeopleVM").d(
                    "runGroupDelete: ids=$primaryIds deleted=${state.data.deletedCount} " +
                        "face_ids=${state.data.deletedFaceIds}"
                )
                // Only deleted is written on success, so failed keeps whatever value the caller
                // set before collecting; a later Success overwrites deleted rather than adding to
                // it.
                deleted.element = state.data.deletedCount
            }
            is RequestState.Error -> {
                Timber.tag("PeopleVM").e("runGroupDelete: ids=$primaryIds FAILED ${state.message}")
                failed.element = primaryIds.size
            }
            else -> {}
        }
    }
}
