/*
 * Broadcasts SyncEvent values to every current collector of events through one shared flow, where
 * publish suspends only while the extra buffer of ten is full.
 */
package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.domain.model.SyncEvent
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Event bus for broadcasting sync events and changes throughout the app
 */
@Singleton
class SyncEventBus @Inject constructor() {
    
    /**
     * With no replay, an event published while nobody collects is lost, and a new collector sees
     * only later events.
     */
    private val _events = MutableSharedFlow<SyncEvent>(
        replay = 0,
        extraBufferCapacity = 10
    )
    
    val events: SharedFlow<SyncEvent> = _events.asSharedFlow()
    
    suspend fun publish(event: SyncEvent) {
        _events.emit(event)
    }
}
