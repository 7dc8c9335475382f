package com.obrono.gcloudbackup.presentation.albums.viewmodel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps each set emitted upstream to its size
class SetSizeFlow(
    private val upstream: Flow<Set<Any>>,
) : Flow<Int> {
    /**
     * Each collect wraps the given collector in its own SetSizeCollector and collects upstream
     * anew.
     */
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(SetSizeCollector(collector))
    }
}
