/*
 * Retries delivery of a stored pending purchase to the backend as a WorkManager job, making one
 * attempt per run. doWork reads a token and a retry count from input data and finds the matching
 * entity. It passes that entity to submitPurchaseToBackend, which reduces the repository's state
 * flow to a SubmissionResult. doWork then deletes the entity, increments its count, or records the
 * error through PendingPurchaseRepository. Further attempts are not WorkManager retries: each
 * retryable outcome enqueues a fresh job through PurchaseWorkManager with the next count and
 * reports success for the current run. Outcomes reach the user through notifications that share
 * one channel and one id with the foreground notification used below API 31.
 */
package com.obrono.gcloudbackup.managers.store_purchase_manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.billing.PurchaseErrorClassifier
import com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository
import com.obrono.gcloudbackup.domain.repository.StoreRepository

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import kotlinx.coroutines.flow.first

import timber.log.Timber

/**
 * Background worker that retries submitting purchases to the backend.
 *
 * Process:
 * 1. Load pending purchase from local storage by token
 * 2. Attempt submission to backend via StoreRepository
 * 3. On success → delete the pending purchase + show notification
 * 4. On retriable error → increment retry_count, re-enqueue if < max
 * 5. On non-retriable error → record the error + show notification
 */
@HiltWorker
class SubmitPurchaseWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val storeRepository: StoreRepository,
    private val pendingPurchaseRepository: PendingPurchaseRepository,
    private val errorClassifier: PurchaseErrorClassifier,
    private val purchaseWorkManager: PurchaseWorkManager
) : CoroutineWorker(appContext, workerParams) {

    /**
     * KEY_PURCHASE_TOKEN and KEY_RETRY_COUNT are the input data keys read in doWork, and
     * MAX_RETRIES caps attempts at 10. Status notifications and the foreground notification both
     * post under NOTIFICATION_ID, so a later one replaces an earlier one.
     */
    companion object {
        const val TAG = "SubmitPurchaseWorker"
        const val KEY_PURCHASE_TOKEN = "purchase_token"
        const val KEY_RETRY_COUNT = "retry_count"
        const val WORKER_TAG = "purchase_submission_worker"
        private const val MAX_RETRIES = 10
        private const val NOTIFICATION_CHANNEL_ID = "purchase_processing_channel"
        private const val NOTIFICATION_ID = 9002
    }

    override suspend fun doWork(): Result {
        val purchaseToken = inputData.getString(KEY_PURCHASE_TOKEN)
        // A missing count defaults to 0. This input value is used only in the exception path
        // below; the normal path counts with the stored entity's retryCount.
        val retryCount = inputData.getInt(KEY_RETRY_COUNT, 0)

        // Without a token there is nothing to look up, so the run fails without scheduling another
        // attempt.
        if (purchaseToken == null) {
            Timber.tag(TAG).e("Purchase token is null, cannot process")
            return Result.failure()
        }

        Timber.tag(TAG).d("Processing purchase: $purchaseToken (retry: $retryCount)")

        // Promote to foreground service on API < 31
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Below API 31 the work is promoted to a foreground service before any network or
            // database call. On newer versions it runs as ordinary background work.
            setForeground(createForegroundInfo())
        }

        return try {
            // Look up the pending purchase by token
            val pendingPurchase = pendingPurchaseRepository.getRetryablePurchases(MAX_RETRIES)
                .find { it.purchaseToken == purchaseToken }

            // If the token is absent from the list returned for MAX_RETRIES, the run fails and
            // nothing is re-enqueued.
            if (pendingPurchase == null) {
                Timber.tag(TAG).w("Pending purchase not found: $purchaseToken")
                return Result.failure()
            }

            // Check if max retries exceeded
            if (pendingPurchase.retryCount >= MAX_RETRIES) {
                // Reached when the stored count is already 10 or more, so no submission is
                // attempted and the user is told processing failed.
                Timber.tag(TAG).e("Max retries exceeded for purchase: $purchaseToken")
                showNotification(
                    applicationContext.getString(R.string.notification_purchase_processing),
                    applicationContext.getString(R.string.error_purchase_processing)
                )
                return Result.failure()
            }

            // Attempt submission to backend
            val result = submitPurchaseToBackend(pendingPurchase)

            // Success removes the entity. RetryableError may schedule a new job. NonRetryableError
            // ends the chain but leaves the entity stored with its error recorded.
            when (result) {
                is SubmissionResult.Success -> {
                    Timber.tag(TAG).i("Purchase submitted successfully: $purchaseToken")
                    pendingPurchaseRepository.deletePendingPurchase(purchaseToken)
                    showNotification(
                        applicationContext.getString(R.string.notification_purchase_success),
                        applicationContext.getString(R.string.success_purchase_complete)
                    )
                    Result.success()
                }
                is SubmissionResult.RetryableError -> {
                    Timber.tag(TAG).w("Retryable error for purchase: $purchaseToken - ${result.message}")
                    // This persists the incremented count along with the classified error type and
                    // message. The next run sees that count when it reads the entity.
                    pendingPurchaseRepository.incrementRetryCount(
                        purchaseToken,
                        result.errorType,
                        result.message
                    )

                    // Re-enqueue if under max retries
                    val nextRetryCount = pendingPurchase.retryCount + 1
                    // The decision uses the count read before the increment. For example, a stored
                    // count of 8 gives 9, which is below 10, so a job is enqueued with 9. A stored
                    // count of 9 gives 10, which fails and notifies.
                    if (nextRetryCount < MAX_RETRIES) {
                        Timber.tag(TAG).d("Scheduling next retry ($nextRetryCount) for: $purchaseToken")
                        purchaseWorkManager.enqueuePurchaseSubmission(purchaseToken, nextRetryCount)
                        // Success here only marks this run finished. The follow-up attempt is the
                        // separately enqueued job.
                        Result.success() // This run succeeded, next will be scheduled
                    } else {
                        Timber.tag(TAG).e("Max retries reached for: $purchaseToken")
                        showNotification(
                            applicationContext.getString(R.string.notification_purchase_processing),
                            applicationContext.getString(R.string.error_purchase_processing)
                        )
                        Result.failure()
                    }
                }
                is SubmissionResult.NonRetryableError -> {
                    Timber.tag(TAG).e("Non-retryable error for purchase: $purchaseToken - ${result.message}")
                    // This also records the error and bumps the count, but no new job is scheduled
                    // on this branch.
                    pendingPurchaseRepository.incrementRetryCount(
                        purchaseToken,
                        result.errorType,
                        result.message
                    )
                    // The server-side message from RequestState.Error is shown when present.
                    // Otherwise the generic verification error string is used.
                    showNotification(
                        applicationContext.getString(R.string.notification_purchase_processing),
                        result.userMessage ?: applicationContext.getString(R.string.error_purchase_verification)
                    )
                    Result.failure()
                }
            }

        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Unexpected error processing purchase: $purchaseToken")
            // The retry chain continues using the input count, since the entity may not have been
            // loaded. For example, an input of 9 gives 10, which is not below 10, so the run fails
            // with no notification.
            if (retryCount + 1 < MAX_RETRIES) {
                Timber.tag(TAG).d("Scheduling retry after exception (${retryCount + 1}) for: $purchaseToken")
                purchaseWorkManager.enqueuePurchaseSubmission(purchaseToken, retryCount + 1)
                Result.success()
            } else {
                Timber.tag(TAG).e("Max retries reached after exception for: $purchaseToken")
                Result.failure()
            }
        }
    }

    /**
     * Submits the purchase to the backend and classifies the result.
     */
    private suspend fun submitPurchaseToBackend(pendingPurchase: PendingPurchaseEntity): SubmissionResult {
        // A null orderId is sent as an empty originalTransactionID.
        val request = PurchaseRequest(
            productID = pendingPurchase.productId,
            purchaseType = pendingPurchase.purchaseType,
            purchaseToken = pendingPurchase.purchaseToken,
            originalTransactionID = pendingPurchase.orderId ?: ""
        )

        // The predicate on first suspends until the flow emits a terminal state, skipping Loading
        // and Idle. If the flow completes without one, first throws, and the catch below turns
        // that into a retryable error.
        return try {
            // Use StoreRepository to submit and convert Flow<RequestState<PurchaseResponse>> to single result
            val finalState = storeRepository.submitPurchase(request)
                .first { it !is RequestState.Loading && it !is RequestState.Idle }

            when (finalState) {
                is RequestState.Success -> {
                    SubmissionResult.Success
                }
                is RequestState.Error -> {
                    // The classifier alone decides between retry and give-up from the exception,
                    // HTTP status and error code. Its type enum name becomes the stored errorType
                    // string.
                    val classified = errorClassifier.classifyError(
                        exception = finalState.exception,
                        httpStatus = finalState.httpStatus,
                        errorCode = finalState.errorCode
                    )

                    if (classified.shouldRetry) {
                        SubmissionResult.RetryableError(classified.type.name, classified.message)
                    } else {
                        SubmissionResult.NonRetryableError(
                            errorType = classified.type.name,
                            message = classified.message,
                            userMessage = finalState.message
                        )
                    }
                }
                else -> {
                    // Any other terminal RequestState is treated as transient and tagged UNKNOWN.
                    SubmissionResult.RetryableError("UNKNOWN", "Unexpected state: $finalState")
                }
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Exception during submission")
            // Exceptions from the repository or from the flow become retryable results here. The
            // outer catch in doWork therefore sees only failures outside submission, such as
            // repository lookups or enqueueing.
            SubmissionResult.RetryableError("EXCEPTION", e.message ?: "Unknown exception")
        }
    }

    /**
     * Creates the notification channel for purchase processing.
     */
    private fun createNotificationChannel() {
        // This is called before every notification so the channel exists before posting. Both
        // callers rely on it.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            applicationContext.getString(R.string.notification_channel_purchase),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = applicationContext.getString(R.string.notification_channel_purchase_desc)
        }

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Shows a notification for purchase processing status.
     */
    private fun showNotification(title: String, message: String) {
        createNotificationChannel()

        // Auto-cancel removes the notification when the user taps it.
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification_gcloud)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .build()

        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Creates foreground service info with an ongoing notification,
     * using FOREGROUND_SERVICE_TYPE_DATA_SYNC. Used on API < 31.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        createNotificationChannel()
        
        // An ongoing notification cannot be swiped away while the work runs in the foreground.
        val notification = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
            .setContentTitle(applicationContext.getString(R.string.notification_purchase_processing))
            .setContentText(applicationContext.getString(R.string.notification_purchase_background))
            .setSmallIcon(R.drawable.ic_notification_gcloud)
            .setOngoing(true)
            .build()
            
        // The data-sync foreground service type is passed explicitly, together with the shared
        // notification id.
        return ForegroundInfo(
            NOTIFICATION_ID,
            notification,
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        )
    }

    /**
     * Result sealed class from backend submission attempt.
     */
    private sealed class SubmissionResult {
        /**
         * These outcomes, rather than raw RequestState values, drive doWork. Only
         * NonRetryableError carries a user-facing message.
         */
        object Success : SubmissionResult()
        data class RetryableError(val errorType: String, val message: String) : SubmissionResult()
        data class NonRetryableError(
            val errorType: String,
            val message: String,
            val userMessage: String?
        ) : SubmissionResult()
    }
}
