package com.obrono.gcloudbackup.managers.store_purchase_manager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Manager for WorkManager purchase submission background tasks.
 *
 * Responsibilities:
 * - Enqueue purchase submission work with retry logic
 * - Cancel pending purchase submission work
 * - Track work status for monitoring
 */
@Singleton
class PurchaseWorkManager @Inject constructor(
    @ApplicationContext private val context: Context
) {

    companion object {
        private const val TAG = "PurchaseWorkManager"
        private const val WORK_NAME_PREFIX = "purchase_submission_"

        // Backoff delays: 5min, 15min, 1hr, 6hr, 24hr
        private val BACKOFF_DELAYS = listOf(
            5L to TimeUnit.MINUTES,
            15L to TimeUnit.MINUTES,
            1L to TimeUnit.HOURS,
            6L to TimeUnit.HOURS,
            24L to TimeUnit.HOURS
        )
    }

    /**
     * Enqueue a purchase submission work request.
     *
     * @param purchaseToken The purchase token to submit
     * @param retryCount Current retry count (0 for first attempt)
     */
    fun enqueuePurchaseSubmission(purchaseToken: String, retryCount: Int = 0) {
        // One unique work name per token, so enqueuing the same token again replaces any pending
        // request instead of stacking a second submission.
        val workName = "$WORK_NAME_PREFIX$purchaseToken"

        // Calculate delay based on retry count
        val delay = if (retryCount < BACKOFF_DELAYS.size) {
            // retryCount is an index into the delays: 0 waits 5 minutes, 2 waits 1 hour, and 5 or
            // more stays at 24 hours. A negative count throws.
            BACKOFF_DELAYS[retryCount]
        } else {
            // Cap at max delay
            BACKOFF_DELAYS.last()
        }

        // The first attempt is also delayed, by 5 minutes, rather than running at once.
        Timber.tag(TAG).d("Enqueueing purchase submission: $purchaseToken (retry: $retryCount, delay: ${delay.first} ${delay.second.name})")

        // Build constraints
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED) // Require network
            .build()

        // Prepare input data
        val inputData = workDataOf(
            "purchase_token" to purchaseToken,
            "retry_count" to retryCount
        )

        // Build work request
        val workRequest = OneTimeWorkRequestBuilder<SubmitPurchaseWorker>()
            .setConstraints(constraints)
            .setInputData(inputData)
            .setInitialDelay(delay.first, delay.second)
            .addTag("purchase_submission_worker")
            .build()

        // Enqueue (REPLACE policy cancels any existing work with same name)
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                workName,
                ExistingWorkPolicy.REPLACE,
                workRequest
            )

        Timber.tag(TAG).i("Purchase submission work enqueued: $workName")
    }

    /**
     * Cancel a purchase submission work by token.
     */
    fun cancelPurchaseSubmission(purchaseToken: String) {
        val workName = "$WORK_NAME_PREFIX$purchaseToken"
        Timber.tag(TAG).d("Cancelling purchase submission work: $workName")
        // Only the request for this token is cancelled; other tokens' work keeps running.
        WorkManager.getInstance(context).cancelUniqueWork(workName)
    }

    /**
     * Cancel all pending purchase submission works.
     */
    fun cancelAllPurchaseSubmissions() {
        Timber.tag(TAG).d("Cancelling all pending purchase submission works")
        // The tag is on every request built here, so this cancels all tokens at once.
        WorkManager.getInstance(context).cancelAllWorkByTag("purchase_submission_worker")
        Timber.tag(TAG).i("All purchase submission works cancelled")
    }

    /**
     * Get status of a purchase submission work by token.
     * Returns null if work doesn't exist or the lookup fails.
     */
    fun getPurchaseWorkStatus(purchaseToken: String): WorkInfo.State? {
        val workName = "$WORK_NAME_PREFIX$purchaseToken"
        return try {
            // get() blocks the calling thread until WorkManager answers.
            val workInfos = WorkManager.getInstance(context)
                .getWorkInfosForUniqueWork(workName)
                .get()

            // REPLACE keeps at most one request per name in practice; returns null when no work
            // exists under this name.
            workInfos.firstOrNull()?.state
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error getting work status for $workName")
            null
        }
    }

    /**
     * Get all pending purchase submission works.
     */
    fun getAllPendingPurchaseWorks(): List<WorkInfo> {
        return try {
            WorkManager.getInstance(context)
                .getWorkInfosByTag("purchase_submission_worker")
                .get()
                .filter { it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error getting all pending works")
            emptyList()
        }
    }
}
