/*
 * Turns a tap on a cold job into navigation: a job whose status is not 3 is only logged, while a
 * ready job opens its details screen with its id passed as a string.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.navigation.NavController
import com.obrono.gcloudbackup.data.remote.dto.ColdJob
import com.obrono.gcloudbackup.presentation.navigation.Screen
import timber.log.Timber

internal class ColdJobClickHandler(
    private val navController: NavController
) : (ColdJob) -> Unit {
    override fun invoke(job: ColdJob) {
        // Only jobs with status 3 are ready for download
        if (job.jobStatus != 3) {
            Timber.d("Cold job not ready for download: ${job.jobId}, status: ${job.jobStatus}")
            return
        }
        // A null jobId skips navigation, but the click is still logged below.
        job.jobId?.let {
            navController.navigate(Screen.ColdJobsDetails(it.toString()))
        }
        Timber.d("Cold job clicked: ${job.jobId}")
    }
}
