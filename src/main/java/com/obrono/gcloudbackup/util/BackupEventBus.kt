package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.domain.model.BackupEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.withContext

@Singleton
class BackupEventBus @Inject constructor() {
    /**
     * No replay and no buffer: emit suspends until current collectors take the event, and an event
     * emitted with no collector is dropped.
     */
    private val _events = MutableSharedFlow<BackupEvent>()
    val events: SharedFlow<BackupEvent> = _events.asSharedFlow()
    
    suspend fun emit(event: BackupEvent) {
        // Not cancelled while waiting for the collectors: an emitter cancelled in that wait leaves
        // a flow without buffer in a state where later events no longer reach every collector
        // (kotlinx.coroutines #4583, #4681), and the worker's upload monitor is cancelled so.
        withContext(NonCancellable) { _events.emit(event) }
    }
}
