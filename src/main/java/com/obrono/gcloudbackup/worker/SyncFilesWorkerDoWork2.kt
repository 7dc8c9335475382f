/*
 * Runs one file-sync pass for SyncFilesWorker and turns its outcome into a WorkManager result.
 * After a one-second pause it stops early if a backup is active. Otherwise it publishes SYNCING,
 * collects getUserFilesUseCase until that flow completes and hands each successful list to
 * compareAndDetectChanges. Errors, whether emitted or thrown, become a notification message plus a
 * NETWORK_LOST or ERROR state event. Every exit ends by stopping network monitoring and clearing
 * the progress notification.
 */
package com.obrono.gcloudbackup.worker

import androidx.work.ListenableWorker
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.SyncEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Returns Result.success() after a backup skip, after normal completion and after an emitted
 * error. It returns Result.failure() when a cancellation or exception is caught.
 */
internal suspend fun SyncFilesWorker.doWork2(
    backupScope: CoroutineScope,
    jobId: String,
    syncPhase: String
): ListenableWorker.Result {
    try {
        Timber.d("SyncFilesWorker: Entering try block in doWork()")
        var added = 0
        var updated = 0
        val syncStartTime = System.currentTimeMillis()
        // A backup that becomes active within this one-second wait makes the pass end early below,
        // and a cancellation during the wait lands in the CancellationException catch.
        kotlinx.coroutines.delay(1000)
        // Check if backup has started during our delay
        if (backupServiceManager.isBackupActive()) {
            Timber.d("SyncFilesWorker: Backup started during delay, cancelling sync")
            // Skipping counts as success, and the finally block still runs.
            return ListenableWorker.Result.success()
        }
        // Emit initial SYNCING state
        Timber.d("SyncFilesWorker: Emitting initial SYNCING state")
        syncEventBus.publish(
            SyncEvent.StateChanged(com.obrono.gcloudbackup.domain.model.SyncState.SYNCING)
        )
        // Get current files and process them
        Timber.d("SyncFilesWorker: About to call getUserFilesUseCase()")
        // collect suspends until the flow completes, so the lines after this block run only once
        // every emission has been handled, and each Success list is compared in turn.
        getUserFilesUseCase.invoke().collect { userFiles ->
            when (userFiles) {
                is RequestState.Success -> {
                    Timber.d("SyncFilesWorker: Successfully got files list with ${userFiles.getSuccessData().size} items, comparing and processing")
                    // Compare the local and remote file lists and detect all changes
                    compareAndDetectChanges(
                        userFilesEntity = userFiles.getSuccessData()
                    )
                }
                is RequestState.Error -> {
                    // Check if this is a network-related error
                    val isNetworkError =
                        userFiles.message?.contains("network", ignoreCase = true) == true ||
                                userFiles.message?.contains(
                                    "connection",
                                    ignoreCase = true
                                ) == true ||
                                userFiles.message?.contains("timeout", ignoreCase = true) == true ||
                                userFiles.message?.contains("SocketTimeout", ignoreCase = true) == true ||
                                userFiles.message?.contains("UnknownHost", ignoreCase = true) == true
                    // The test is a case-insensitive substring match, and a null message matches
                    // nothing. For example, "Connection reset" gives NETWORK_LOST while "HTTP 500"
                    // gives ERROR.
                    if (isNetworkError) {
                        Timber.w("NETWORK_DEBUG: Detected network error instead of generic error - publishing NETWORK_LOST")
                        throttledUpdateNotification("Network connection lost")
                        syncEventBus.publish(
                            SyncEvent.StateChanged(
                                com.obrono.gcloudbackup.domain.model.SyncState.NETWORK_LOST
                            )
                        )
                    } else {
                        // An emitted error throws nothing, so collection goes on and the function
                        // still returns success. The Error event is published before the ERROR
                        // state change and carries no exception.
                        throttledUpdateNotification("Sync failed: ${userFiles.message}")
                        // Emit error event
                        syncEventBus.publish(SyncEvent.Error(userFiles.message ?: "Unknown error", null))
                        syncEventBus.publish(
                            SyncEvent.StateChanged(
                                com.obrono.gcloudbackup.domain.model.SyncState.ERROR
                            )
                        )
                    }
                }
                is RequestState.Loading -> {
                    // Continue waiting for data
                }
                RequestState.Idle -> {}
            }
        }
        // Clear sync progress notification after comparison
        Timber.d("SyncFilesWorker: Clearing notification after sync completion")
        // finally calls this again, so clearNotification runs twice on this path and must tolerate
        // a repeat.
        clearNotification()
        // Wait for the notification to clear before completing
        kotlinx.coroutines.delay(500)
        // All file syncing is now complete
        Timber.d("SyncFilesWorker: All work completed successfully, returning SUCCESS")
        return ListenableWorker.Result.success()
    } catch (e: CancellationException) {
        // Coroutine cancellation on the JVM uses this exception type, so this catch must stay
        // ahead of the Exception catch, which would otherwise take it.
        Timber.d("SyncFilesWorker: Work was cancelled (expected when app is killed)")
        // Clear notification immediately
        clearNotification()
        Timber.d("SyncFilesWorker: Work was cancelled - letting WorkManager handle retry")
        return ListenableWorker.Result.failure()
    } catch (e: Exception) {
        Timber.e(e, "SyncFilesWorker: Sync failed with exception")
        // Check network state before handling exception
        val isNetworkActive = networkConnectivityManager.isCurrentlyConnected()
        Timber.d("NETWORK_DEBUG: Sync error occurred, network available: $isNetworkActive")
        if (!isNetworkActive) {
            Timber.w("NETWORK_DEBUG: Network is down during sync error - publishing NETWORK_LOST")
            throttledUpdateNotification("Network connection lost")
            syncEventBus.publish(
                SyncEvent.StateChanged(
                    com.obrono.gcloudbackup.domain.model.SyncState.NETWORK_LOST
                )
            )
        } else {
            throttledUpdateNotification("Sync failed: ${e.message}")
            syncEventBus.publish(SyncEvent.Error(e.message ?: "Unknown error", e))
            syncEventBus.publish(
                SyncEvent.StateChanged(
                    com.obrono.gcloudbackup.domain.model.SyncState.ERROR
                )
            )
        }
        // Clear sync progress notification before failing
        Timber.d("SyncFilesWorker: Clearing notification after sync error")
        // If the coroutine is cancelled during the delay below, that CancellationException escapes
        // this catch and propagates once finally has run.
        clearNotification()
        // Wait for the notification to clear before failing
        kotlinx.coroutines.delay(500)
        Timber.d("SyncFilesWorker: Work failed with exception, returning failure")
        return ListenableWorker.Result.failure()
    } finally {
        // Always stop network monitoring and clear the progress notification
        stopNetworkMonitoring()
        // This guard logs a failure of clearNotification, so the failure does not replace the
        // result returned above.
        try {
            clearNotification()
            Timber.d("SyncFilesWorker: Sync progress notification cleared in finally block")
        } catch (e: Exception) {
            Timber.e(e, "SyncFilesWorker: Error clearing sync progress notification in finally block")
        }
    }
}
