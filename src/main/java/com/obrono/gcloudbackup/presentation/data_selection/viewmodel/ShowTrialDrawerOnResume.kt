/*
 * When the view resumes, asks for the trial drawer only if the current state already has its
 * capacity-exceeded flag set.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import timber.log.Timber

internal suspend fun DataSelectionViewModel.showTrialDrawerOnResume() {
    // If the flag is false, nothing is logged or shown.
    if (_uiState.value.hasExceededCapacity) {
        Timber.d("Capacity exceeded on resume - showing trial drawer")
        showTrialDrawerIfNeeded()
    }
}
