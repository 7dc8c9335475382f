/*
 * The closed set of outcomes a background sync can report to the home screen. Each case carries
 * only the values that changed, and a null field means the new value is absent.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

sealed class BackgroundSyncEvent {
    data class PlanChanged(val newPlan: FullUserInfoResponse.Data.User.Plan?) : BackgroundSyncEvent()
    /**
     * Capacity and used space are nullable independently, so an update may carry only one of them.
     */
    data class StorageUpdated(val totalCapacity: Long?, val usedSpace: Long?) : BackgroundSyncEvent()
    data class EmailChanged(val newEmail: String?) : BackgroundSyncEvent()
    /**
     * Object cases carry no data; they signal a state change only.
     */
    object AccountExpired : BackgroundSyncEvent()
    data class SyncError(val message: String) : BackgroundSyncEvent()
    /** Emitted when the device is deauthorized. */
    object DeviceDeauthorized : BackgroundSyncEvent()

    object ForceResyncStarted : BackgroundSyncEvent()
}
