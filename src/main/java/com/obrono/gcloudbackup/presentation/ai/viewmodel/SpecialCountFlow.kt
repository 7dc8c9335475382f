/*
 * Emits the size of each upstream set. Each collect starts a new upstream collection through a
 * fresh SpecialCountCollector, so nothing runs until it is collected.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps Set<Long> to Int
 */
internal class SpecialCountFlow(
    private val upstream: Flow<Set<Long>>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SpecialCountCollector(collector))
    }
}
