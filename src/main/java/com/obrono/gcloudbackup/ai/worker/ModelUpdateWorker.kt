package com.obrono.gcloudbackup.ai.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Periodic worker for model management.
 *
 * This worker runs periodically to:
 * 1. Sync the model registry from the server
 * 2. Find models that need to be downloaded
 * 3. Enqueue ModelDownloadWorker for each model needing download
 *
 * Constraints ensure the work only runs when the network is connected
 * (and, for the periodic check, when the battery is not low).
 *
 * This worker should be scheduled to run periodically (e.g., daily) to ensure
 * models stay up to date with the latest versions available on the server.
 */
@HiltWorker
class ModelUpdateWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val aiModelRepository: AIModelRepository
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "AI_MODEL"
        private const val WORK_NAME = "model_update_check"
        private const val UPDATE_INTERVAL_HOURS = 24L
        
        /**
         * Maximum number of attempts before giving up permanently.
         */
        private const val MAX_RETRIES = 3

        /**
         * Schedules periodic model update checks.
         *
         * This is separate from user-initiated downloads - it silently checks for updates
         * and enqueues downloads as needed.
         *
         * Uses KEEP policy so that calling it again leaves already scheduled work in place.
         */
        fun schedule(context: Context) {
            Timber.tag(TAG).d("━━━━━━━━━━━━ SCHEDULE PERIODIC UPDATE ━━━━━━━━━━━━")
            Timber.tag(TAG).d("Interval: every $UPDATE_INTERVAL_HOURS hours")
            Timber.tag(TAG).d("Constraints: network connected, battery not low")
            
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build()

            val workRequest = PeriodicWorkRequestBuilder<ModelUpdateWorker>(
                UPDATE_INTERVAL_HOURS, TimeUnit.HOURS
            )
                .setConstraints(constraints)
                .build()

            // KEEP: if the work is already scheduled, it is not cancelled and rescheduled.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                workRequest
            )
            Timber.tag(TAG).d("✅ Periodic model update checks scheduled")
        }

        /**
         * Cancels all periodic model update checks.
         */
        fun cancel(context: Context) {
            Timber.tag(TAG).d("🛑 Cancelling periodic model update checks")
            // Only the periodic work under WORK_NAME is cancelled. Requests already added by
            // runImmediately are not unique work, so they keep their place in the queue.
            WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME)
            Timber.tag(TAG).d("✅ Periodic model update checks cancelled")
        }

        /**
         * Triggers an immediate model update check.
         */
        fun runImmediately(context: Context) {
            Timber.tag(TAG).d("⚡ Triggering immediate model update check")
            
            // Only network is required here, without the battery constraint that the periodic
            // check uses.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workRequest = OneTimeWorkRequestBuilder<ModelUpdateWorker>()
                .setConstraints(constraints)
                .build()

            // Plain enqueue: every call adds another one-time request. It is not merged with
            // pending immediate checks or with the periodic work, so both may run.
            WorkManager.getInstance(context).enqueue(workRequest)
            Timber.tag(TAG).d("✅ Immediate model update check enqueued")
        }
    }

    override suspend fun doWork(): Result {
        val workStartTime = System.currentTimeMillis()
        Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK START ━━━━━━━━━━━━")
        // Shown as 1-based because runAttemptCount is 0 on the first run.
        Timber.tag(TAG).d("Attempt: ${runAttemptCount + 1}/${MAX_RETRIES}")
        
        return try {
            // Step 1: Sync model registry from server
            Timber.tag(TAG).d("┌─ Step 1: Syncing models from server...")
            val syncStartTime = System.currentTimeMillis()
            
            val syncResult = aiModelRepository.syncModelsFromServer()
            val syncDuration = System.currentTimeMillis() - syncStartTime
            
            // A failed sync returns before step 2, so the list of models needing download is never
            // computed from a registry that was not refreshed.
            if (syncResult.isFailure) {
                val error = syncResult.exceptionOrNull()
                // A failure result with no exception, or one with no message, still logs a
                // readable text.
                val errorMsg = error?.message ?: "Unknown error"
                Timber.tag(TAG).e("├─ ❌ Sync failed after ${syncDuration}ms: $errorMsg")
                
                // Retry until MAX_RETRIES attempts have run.
                if (runAttemptCount < MAX_RETRIES - 1) {
                    Timber.tag(TAG).w("└─ ⏳ Will retry model sync (attempt ${runAttemptCount + 2}/${MAX_RETRIES})")
                    Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK END (RETRY) ━━━━━━━━━━━━")
                    return Result.retry()
                } else {
                    Timber.tag(TAG).e("└─ ❌ Max retries exceeded for model sync, failing permanently")
                    Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK END (FAILED) ━━━━━━━━━━━━")
                    // For the periodic request, failure ends only this run. WorkManager still
                    // schedules the next interval, where runAttemptCount starts again at 0.
                    return Result.failure()
                }
            }
            
            Timber.tag(TAG).d("├─ ✅ Sync completed in ${syncDuration}ms")

            // Step 2: Check for models needing downloads
            Timber.tag(TAG).d("├─ Step 2: Checking for models needing download...")
            val modelsToUpdate = aiModelRepository.checkForModelUpdates()
            
            // An empty list is a success with nothing enqueued. It is not a reason to retry.
            if (modelsToUpdate.isEmpty()) {
                val totalDuration = System.currentTimeMillis() - workStartTime
                Timber.tag(TAG).d("├─ ℹ️ All models are up to date")
                Timber.tag(TAG).d("└─ Total duration: ${totalDuration}ms")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK END (SUCCESS) ━━━━━━━━━━━━")
                return Result.success()
            }

            Timber.tag(TAG).d("├─ Found ${modelsToUpdate.size} model(s) needing download/update:")

            // Step 3: Enqueue download workers for each model
            Timber.tag(TAG).d("├─ Step 3: Enqueueing downloads...")
            modelsToUpdate.forEachIndexed { index, model ->
                val status = when (model.status) {
                    AIModelStatus.NOT_DOWNLOADED -> "not downloaded"
                    AIModelStatus.OUTDATED -> "outdated (v${model.version} available)"
                    AIModelStatus.FAILED -> "previously failed"
                    else -> model.status.name
                }
                // The last model gets the closing branch so the log tree ends cleanly. With one
                // model it is also the first.
                val prefix = if (index == modelsToUpdate.lastIndex) "│  └─" else "│  ├─"
                Timber.tag(TAG).d("$prefix ${model.name}: $status")
                // One download request per model in the list, so N models enqueue N downloads.
                ModelDownloadWorker.enqueue(applicationContext, model.modelId)
            }

            val totalDuration = System.currentTimeMillis() - workStartTime
            Timber.tag(TAG).d("└─ ✅ Update check completed in ${totalDuration}ms, enqueued ${modelsToUpdate.size} download(s)")
            Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK END (SUCCESS) ━━━━━━━━━━━━")
            Result.success()
        } catch (e: Exception) {
            val totalDuration = System.currentTimeMillis() - workStartTime
            Timber.tag(TAG).e(e, "❌ Exception during model update check after ${totalDuration}ms")
            
            // Retry on exception until MAX_RETRIES attempts have run
            if (runAttemptCount < MAX_RETRIES - 1) {
                Timber.tag(TAG).w("⏳ Will retry model update check after exception (attempt ${runAttemptCount + 2}/${MAX_RETRIES})")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK END (RETRY) ━━━━━━━━━━━━")
                Result.retry()
            } else {
                Timber.tag(TAG).e("❌ Max retries exceeded for model update check after exception, failing permanently")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL UPDATE CHECK END (FAILED) ━━━━━━━━━━━━")
                Result.failure()
            }
        }
    }
}
