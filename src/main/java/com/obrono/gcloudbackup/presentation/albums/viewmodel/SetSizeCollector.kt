/*
 * Forwards the size of each emitted set downstream; SetSizeFlow collects through it.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import kotlinx.coroutines.flow.FlowCollector

class SetSizeCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Set<Any>> {
    override suspend fun emit(state: Set<Any>) {
        downstream.emit(state.size)
    }
}
