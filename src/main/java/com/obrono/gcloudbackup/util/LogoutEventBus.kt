package com.obrono.gcloudbackup.util

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

// A simple event bus to communicate logout events
@Singleton
class LogoutEventBus @Inject constructor() {
    
    // Use SharedFlow for event emission without replay
    private val _events = MutableSharedFlow<LogoutEvent>()
    val events = _events.asSharedFlow()
    
    /**
     * Suspends until every current collector has the event; with no collectors it is dropped, as
     * there is no replay or buffer.
     */
    suspend fun emit(event: LogoutEvent) {
        _events.emit(event)
    }
    
    /**
     * Returns at once, so separate calls may deliver in either order.
     */
    fun emitLogout() {
        // This is the non-suspending version for convenience
        CoroutineScope(Dispatchers.IO).launch {
            _events.emit(LogoutEvent.LogoutRequired)
        }
    }

    fun emitAccountError() {
        CoroutineScope(Dispatchers.IO).launch {
            _events.emit(LogoutEvent.AccountError)
        }
    }
}
