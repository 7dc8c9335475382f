/*
 * Turns each state of a file-sync flow into throttled notification updates and events on the
 * worker's event bus. On success, it writes counts into the shared IntRef holders. It then runs
 * album sync and album-change sync, where a failure in either is only logged. Next it advances or
 * completes the backup job by phase and publishes completion events. States arriving after the
 * given scope becomes inactive are ignored.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.SyncEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * totalFiles and syncedFiles are mutable holders shared with the caller, so counts written here
 * stay readable after collection ends; startTime must be epoch milliseconds to match
 * System.currentTimeMillis.
 */
internal class StateCollector(
    private val scope: CoroutineScope,
    private val worker: SyncFilesWorker,
    private val totalFiles: Ref.IntRef,
    private val syncedFiles: Ref.IntRef,
    private val jobId: String?,
    private val syncPhase: String,
    private val startTime: Long
) : FlowCollector<RequestState<List<UserFileEntity>>> {
    override suspend fun emit(state: RequestState<List<UserFileEntity>>) {
        // Check if worker was cancelled before processing each state
        if (!scope.coroutineContext.isActive) {
            Timber.d("SyncFilesWorker: Worker was cancelled during sync, stopping collection")
            // Returning early means a cancelled worker gets no further notification or event for
            // this state.
            return
        }

        Timber.d("SyncFilesWorker: Received state: $state")
        when (state) {
            is RequestState.Loading -> {
                Timber.d("SyncFilesWorker: Loading files...")
                val message = worker.applicationContext.getString(R.string.notification_loading_files)
                worker.throttledUpdateNotification(message)
                worker.syncEventBus.publish(SyncEvent.StateChanged(SyncState.SYNCING))
            }

            is RequestState.Success -> {
                // The total comes from the repository count rather than state.data, so it reflects
                // every stored photo, not the size of this emission's list.
                totalFiles.element = worker.fileRepository.countAllPhotos()
                syncedFiles.element = totalFiles.element // Set synced to total since this is sync (not upload)
                Timber.d("SyncFilesWorker: Successfully synced, total files in database: ${totalFiles.element}")

                Timber.d("SyncFilesWorker: Updating notification")
                val message = worker.applicationContext.getString(
                    R.string.notification_successfully_synced,
                    LocaleFormatterUtil.formatSimpleNumber(totalFiles.element)
                )
                worker.throttledUpdateNotification(message)

                // Start album synchronization after files are successfully synced
                Timber.d("SyncFilesWorker: Starting user albums synchronization")
                // The album flow is collected to completion before album-change sync starts;
                // catching Exception here keeps job handling and completion events running even if
                // albums fail.
                try {
                    val albumSyncMessage = worker.applicationContext.getString(R.string.notification_syncing_albums)
                    worker.throttledUpdateNotification(albumSyncMessage)
                    worker.albumsUseCase.syncUserAlbums().collect(AlbumSyncCollector)
                } catch (e: Exception) {
                    Timber.e(e, "SyncFilesWorker: Album sync failed, but continuing with sync completion")
                }

                // Start album changes synchronization after files and albums are synced
                Timber.d("SyncFilesWorker: Starting album changes synchronization")
                try {
                    worker.syncAlbumChanges()
                } catch (e: Exception) {
                    Timber.e(e, "SyncFilesWorker: Album changes sync failed, but continuing with file sync completion")
                }

                // Manage BackupJob based on sync phase
                if (jobId != null) {
                    // Only the literal phases "initial" and "final" touch the job tracker, and any
                    // other string leaves the job untouched; the whole block is skipped when jobId
                    // is null.
                    when (syncPhase) {
                        "initial" -> {
                            // Initial sync phase: Transition to SCANNING phase
                            worker.jobTracker.transitionToNextPhase(jobId, BackupJobTracker.JobPhase.SCANNING)
                        }
                        "final" -> {
                            // Final sync phase: Complete the job with files uploaded count
                            val filesUploaded = worker.inputData.getInt("files_uploaded", 0)
                            // files_uploaded falls back to 0 when the worker's input data lacks
                            // it.
                            worker.jobTracker.completeJob(
                                jobId = jobId,
                                success = true,
                                filesUploaded = filesUploaded
                            )
                        }
                    }
                }

                Timber.d("SyncFilesWorker: Emitting completion events")
                // The duration includes the album syncs above; for example, a startTime of 1000
                // and a current time of 6500 gives 5500 ms.
                val duration = System.currentTimeMillis() - startTime
                // Emit sync completion events
                worker.syncEventBus.publish(SyncEvent.Completed(syncedFiles.element, 0, duration))
                // Completed is published before StateChanged COMPLETED, so subscribers receive the
                // summary counts first.
                worker.syncEventBus.publish(SyncEvent.StateChanged(SyncState.COMPLETED))
            }

            is RequestState.Error -> {
                Timber.e("SyncFilesWorker: Error: ${state.message}")
                // The notification text is built inline rather than from a string resource, while
                // the bus receives only the raw message.
                val message = "Sync failed: ${state.message}"
                worker.throttledUpdateNotification(message)

                // Emit error event
                worker.syncEventBus.publish(SyncEvent.Error(state.message))
                worker.syncEventBus.publish(SyncEvent.StateChanged(SyncState.ERROR))
            }

            RequestState.Idle -> {
                Timber.d("SyncFilesWorker: Idle state received")
                // Idle changes only the published state and leaves the notification as it was.
                worker.syncEventBus.publish(SyncEvent.StateChanged(SyncState.IDLE))
            }
        }
    }
}
