package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeViewModel

import timber.log.Timber

// The first resume only marks the initial check as done; later resumes refresh permissions.
internal fun permissionCheckOnResume(
    viewModel: HomeViewModel,
    hasInitialCheck: MutableState<Boolean>
) {
    // The caller owns this flag, so it must survive recomposition, or every resume would count as
    // the first.
    if (!hasInitialCheck.value) {
        hasInitialCheck.value = true
        Timber.d("HomeScreen: Initial lifecycle resume - skipping permission check")
    } else {
        Timber.d("HomeScreen: App resumed - refreshing permission checks")
        viewModel.refreshPermissionChecks()
    }
}
