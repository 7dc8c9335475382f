package com.obrono.gcloudbackup.presentation.ai.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * FlowCollector for connectivity checker — collects connectivity Flow.
 */
internal class ConnectivityCollector(
    private val viewModel: AIChatViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // When network is restored and we have no persons loaded, retry
        if (value && viewModel._persons.value.isEmpty()) {
            Timber.tag("AIChat").d("Connectivity restored with empty persons list - reloading")
            viewModel.loadPersons()
        }
    }
}
