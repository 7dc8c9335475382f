package com.obrono.gcloudbackup

import com.obrono.gcloudbackup.presentation.MainActivityViewModel

/**
 * Check for app updates at startup
 */
suspend fun MainActivityViewModel.checkForUpdatesOnStart(mainActivity: MainActivity) {
    // Forwards the activity unchanged to checkForUpdates.
    checkForUpdates(mainActivity)
}
