/*
 * Waits one second after a completed sync, then asks the view model to check whether the backup
 * service is still running.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun checkServiceAfterSync(viewModel: HomeTabViewModel) {
    // Short delay before checking the service state
    delay(1000)

    Timber.d("HomeTabViewModel: Checking backup service status after sync completion")
    viewModel.checkForRunningService()
}
