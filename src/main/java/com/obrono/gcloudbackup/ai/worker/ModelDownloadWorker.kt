package com.obrono.gcloudbackup.ai.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.obrono.gcloudbackup.domain.repository.AIModelRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import timber.log.Timber

/**
 * Background worker that downloads AI models.
 *
 * This worker:
 * - Handles large file downloads in the background
 * - Persists across app restarts
 * - Only runs when on Wi-Fi (no mobile data)
 * - Only runs when battery is not low
 *
 * Usage:
 * ```
 * ModelDownloadWorker.enqueue(context, modelId = 1)
 * ```
 */
@HiltWorker
class ModelDownloadWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted workerParams: WorkerParameters,
    private val aiModelRepository: AIModelRepository
) : CoroutineWorker(context, workerParams) {
    
    companion object {
        private const val TAG = "AI_MODEL"
        const val KEY_MODEL_ID = "model_id"
        /**
         * Total attempts, not extra retries: runAttemptCount is zero-based, so attempts 0 and 1
         * may retry and attempt 2 (the third) fails for good.
         */
        private const val MAX_RETRIES = 3
        
        /**
         * Enqueues a model download to run in the background.
         *
         * The download will:
         * - Only run on Wi-Fi (UNMETERED network)
         * - Only run when battery is not low
         * - Only run when storage is not low
         * - Survive app restarts
         *
         * @param context Application context
         * @param modelId Model ID to download
         */
        fun enqueue(context: Context, modelId: Int) {
            Timber.tag(TAG).d("━━━━━━━━━━━━ DOWNLOAD ENQUEUE ━━━━━━━━━━━━")
            Timber.tag(TAG).d("ModelId: $modelId")
            Timber.tag(TAG).d("Constraints: WiFi-only, battery not low, storage not low")
            
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.UNMETERED) // Wi-Fi only
                .setRequiresBatteryNotLow(true) // Battery awareness
                .setRequiresStorageNotLow(true) // Ensure sufficient storage
                .build()
            
            val workRequest = OneTimeWorkRequestBuilder<ModelDownloadWorker>()
                .setConstraints(constraints)
                .setInputData(workDataOf(KEY_MODEL_ID to modelId))
                .build()
            
            // One unique work name per model, so KEEP ignores a second enqueue for the same model
            // while one is pending or running. cancel() depends on this exact name.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "download_model_$modelId",
                    ExistingWorkPolicy.KEEP, // Don't start duplicate downloads
                    workRequest
                )
            
            Timber.tag(TAG).d("✅ Download work enqueued for model ID: $modelId")
        }
        
        /**
         * Cancels a download for a specific model.
         *
         * @param context Application context
         * @param modelId Model ID to cancel
         */
        fun cancel(context: Context, modelId: Int) {
            Timber.tag(TAG).d("🛑 Cancelling download for model ID: $modelId")
            // The name must match the one built in enqueue(), or nothing is cancelled.
            WorkManager.getInstance(context).cancelUniqueWork("download_model_$modelId")
            Timber.tag(TAG).d("✅ Download cancelled for model ID: $modelId")
        }
    }
    
    override suspend fun doWork(): Result {
        // -1 marks a missing key, so a model whose ID really is -1 can never be downloaded.
        val modelId = inputData.getInt(KEY_MODEL_ID, -1)
        val startTime = System.currentTimeMillis()
        
        Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD START ━━━━━━━━━━━━")
        Timber.tag(TAG).d("ModelId: $modelId")
        // runAttemptCount starts at 0, hence the +1 for a one-based display.
        Timber.tag(TAG).d("Attempt: ${runAttemptCount + 1}/$MAX_RETRIES")
        
        if (modelId == -1) {
            Timber.tag(TAG).e("❌ No model ID provided in input data")
            Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD END (FAILED) ━━━━━━━━━━━━")
            // Fail without retrying, since the same empty input would fail every time.
            return Result.failure()
        }
        
        return try {
            Timber.tag(TAG).d("┌─ Calling repository.downloadModel($modelId)...")
            
            // Failure can arrive either as a failed Result or as a thrown exception. Both paths
            // apply the same retry limit.
            val result = aiModelRepository.downloadModel(modelId)
            
            val duration = System.currentTimeMillis() - startTime
            
            if (result.isSuccess) {
                // The success value may be null, and is only logged here.
                val path = result.getOrNull()
                Timber.tag(TAG).d("└─ Download completed in ${duration}ms")
                Timber.tag(TAG).d("✅ Model $modelId saved to: $path")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD END (SUCCESS) ━━━━━━━━━━━━")
                
                Result.success()
            } else {
                val error = result.exceptionOrNull()
                val errorMsg = error?.message ?: "Unknown error"
                Timber.tag(TAG).e("└─ ❌ Download failed after ${duration}ms: $errorMsg")
                
                // Retry if we haven't exceeded max attempts
                if (runAttemptCount < MAX_RETRIES - 1) {
                    // The next attempt is shown as runAttemptCount + 2. For example, a failure on
                    // attempt 0 logs "attempt 2/3".
                    Timber.tag(TAG).w("⏳ Will retry model download (attempt ${runAttemptCount + 2}/$MAX_RETRIES)")
                    Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD END (RETRY) ━━━━━━━━━━━━")
                    Result.retry()
                } else {
                    Timber.tag(TAG).e("❌ Max retries exceeded for model $modelId, failing permanently")
                    Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD END (FAILED) ━━━━━━━━━━━━")
                    Result.failure()
                }
            }
        } catch (e: Exception) {
            val duration = System.currentTimeMillis() - startTime
            Timber.tag(TAG).e(e, "❌ Exception during model download for $modelId after ${duration}ms")
            
            // Retry on exceptions
            if (runAttemptCount < MAX_RETRIES - 1) {
                Timber.tag(TAG).w("⏳ Will retry model download after exception (attempt ${runAttemptCount + 2}/$MAX_RETRIES)")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD END (RETRY) ━━━━━━━━━━━━")
                Result.retry()
            } else {
                Timber.tag(TAG).e("❌ Max retries exceeded for model $modelId after exception, failing permanently")
                Timber.tag(TAG).d("━━━━━━━━━━━━ MODEL DOWNLOAD END (FAILED) ━━━━━━━━━━━━")
                Result.failure()
            }
        }
    }
}
