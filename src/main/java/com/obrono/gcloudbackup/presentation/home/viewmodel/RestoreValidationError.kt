package com.obrono.gcloudbackup.presentation.home.viewmodel

import timber.log.Timber

/**
 * A null result means no backup condition fails. Either way the current upload error is
 * overwritten, so a non-validation error is also replaced.
 */
internal suspend fun restoreValidationError(viewModel: HomeTabViewModel) {
    // Check for validation errors and set the appropriate error state
    val validationResult = viewModel.backupValidationHelper.validateBackupConditions()
    if (validationResult != null) {
        Timber.d("HomeTabViewModel: Restoring validation error after sync completion: ${validationResult.message}")
        viewModel._uploadError.value = validationResult
    } else {
        // No validation errors, sync completed successfully
        viewModel._uploadError.value = null
        Timber.d("HomeTabViewModel: No validation errors after sync completion - cleared upload error")
    }
}
