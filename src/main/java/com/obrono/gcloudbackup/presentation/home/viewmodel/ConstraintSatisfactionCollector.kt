/*
 * Reacts to each network and charging pair. If the tracked backup job failed with the constraints
 * error code, it runs ConstraintErrorClearCheck on the IO dispatcher. When that check passes, it
 * resets the tracker's constraint error, the view model's upload error and the account error
 * together.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.tracker.BackupJobTracker

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Clears a pending constraint error as soon as the WiFi and charging conditions
 * required by the backup preferences are satisfied.
 */
class ConstraintSatisfactionCollector(
    private val model: HomeTabViewModel
) : FlowCollector<Pair<Boolean, Boolean>> {
    override suspend fun emit(value: Pair<Boolean, Boolean>) {
        val (isNetworkConnected, isCharging) = value
            val job = model.jobTracker.currentJob.value
            // No job, another status or another error code leaves all error state untouched.
            if (job?.status == BackupJobTracker.JobStatus.ERROR &&
                job.errorInfo?.errorCode == "CONSTRAINTS_NOT_MET"
            ) {
                // Preference reads run off the caller's dispatcher; the result is needed before
                // anything is cleared.
                val shouldClear = withContext(Dispatchers.IO) {
                    ConstraintErrorClearCheck(
                        model,
                        isNetworkConnected,
                        isCharging
                    ).shouldClearError()
                }

                if (shouldClear) {
                    Timber.d("HomeTabViewModel: Constraints now satisfied - clearing constraint error")

                    // Clear all error state
                    model.jobTracker.clearConstraintError()
                    model._uploadError.value = null
                    model.accountErrorManager.clearAccountError()
                }
            }
    }
}
