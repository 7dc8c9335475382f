package com.obrono.gcloudbackup

import com.obrono.gcloudbackup.util.LogoutEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Listens for logout events and account errors and handles each appropriately
 */
internal class LogoutEventCollector(
    private val activity: MainActivity
) : FlowCollector<LogoutEvent> {
    override suspend fun emit(event: LogoutEvent) {
        Timber.d("MainActivity: Received logout event: $event")
        // The when covers both LogoutEvent subtypes, and only LogoutRequired triggers a logout.
        // AccountError events are logged and nothing more.
        when (event) {
            is LogoutEvent.LogoutRequired -> {
                Timber.d("MainActivity: Logout required from LogoutEventBus - performing logout")
                // This runs inside emit, so the next event is not collected until handleLogout
                // returns.
                activity.handleLogout()
            }

            is LogoutEvent.AccountError -> {
                // Account errors don't log out - just log it
                Timber.d("MainActivity: Account error event received - error state will be managed by AccountErrorManager")
            }
        }
    }
}
