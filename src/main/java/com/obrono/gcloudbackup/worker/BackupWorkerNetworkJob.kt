/*
 * Collects the worker's connectivity flow with a network collector, suspending until the flow
 * completes or the calling coroutine is cancelled.
 */
package com.obrono.gcloudbackup.worker

import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

internal suspend fun monitorNetworkForBackup(
    worker: BackupWorker,
    bypassWifiCheck: Boolean,
    backupType: String,
    jobId: String?,
    scope: CoroutineScope
) {
    Timber.d("BackupWorker: DEBUG - Network monitoring coroutine started")
    worker.networkConnectivityManager.isConnected
        .collect(BackupWorkerNetworkCollector(worker, bypassWifiCheck, backupType, jobId, scope))
}
