/*
 * Five sync statuses, wrapped by SyncEvent.StateChanged.
 */
package com.obrono.gcloudbackup.domain.model

enum class SyncState {
    IDLE,
    SYNCING,
    COMPLETED,
    ERROR,
    NETWORK_LOST
}
