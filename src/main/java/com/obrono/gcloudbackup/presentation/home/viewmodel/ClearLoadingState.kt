package com.obrono.gcloudbackup.presentation.home.viewmodel

/**
 * Forces the loading spinner off.
 */
internal fun HomeTabViewModel.clearLoadingState() {
    // Unconditional; leaves _isInitializing and _isForceResyncing as they are.
    _isLoading.value = false
}
