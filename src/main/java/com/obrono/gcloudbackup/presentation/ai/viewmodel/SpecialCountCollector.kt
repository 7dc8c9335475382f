/*
 * Forwards the size of each emitted set to the wrapped collector, so an empty set emits 0.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class SpecialCountCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<Set<Long>> {
    override suspend fun emit(value: Set<Long>) {
        collector.emit(value.size)
    }
}
