/*
 * Suspends for 500 ms, then has the view model re-check permissions. If the caller's coroutine is
 * cancelled during the wait, the refresh is skipped.
 */
package com.obrono.gcloudbackup.presentation.settings.view

import com.obrono.gcloudbackup.presentation.settings.viewmodel.BackupScheduleViewModel
import kotlinx.coroutines.delay

internal suspend fun refreshPermissionChecksAfterDelay(viewModel: BackupScheduleViewModel) {
    delay(500)
    viewModel.refreshPermissionChecks()
}
