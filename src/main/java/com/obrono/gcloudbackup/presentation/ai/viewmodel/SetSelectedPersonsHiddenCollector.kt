/*
 * Tallies outcomes of hiding selected persons: each Success or Error emitted adds one to the
 * matching ref, so refs shared across several collections accumulate totals.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

internal class SetSelectedPersonsHiddenCollector(
    private val successCount: Ref.IntRef,
    private val errorCount: Ref.IntRef
) : FlowCollector<RequestState<Unit>> {
    override suspend fun emit(state: RequestState<Unit>) {
        when (state) {
            is RequestState.Success -> successCount.element++
            is RequestState.Error -> errorCount.element++
            else -> {}
        }
    }
}
