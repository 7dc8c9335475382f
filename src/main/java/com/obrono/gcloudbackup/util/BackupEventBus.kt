package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.domain.model.BackupEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class BackupEventBus @Inject constructor() {
    /**
     * No replay and no buffer: emit suspends until current collectors take the event, and an event
     * emitted with no collector is dropped.
     */
    private val _events = MutableSharedFlow<BackupEvent>()
    val events: SharedFlow<BackupEvent> = _events.asSharedFlow()
    
    suspend fun emit(event: BackupEvent) {
        _events.emit(event)
    }
}
