package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Returns ErrorInfo if backup should be blocked, null if good to proceed
 */
internal suspend fun HomeTabViewModel.validationError(): ErrorInfo? = checkBackupConditions()
