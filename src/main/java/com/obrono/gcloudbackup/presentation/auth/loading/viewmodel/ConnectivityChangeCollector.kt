package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

import kotlinx.coroutines.flow.FlowCollector

// Collector for connectivity changes
// Implements FlowCollector interface to enable suspend function calls
class ConnectivityChangeCollector(
    private val viewModel: EnhancedLoadingViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Forwards every value and suspends the upstream flow until the view model has handled it.
        viewModel.handleConnectivityChange(value)
    }
}
