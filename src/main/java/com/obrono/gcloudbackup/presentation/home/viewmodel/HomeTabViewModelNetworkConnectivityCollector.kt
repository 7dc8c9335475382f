/*
 * Mirrors network connectivity into the view model and calls the lost or reconnected handler only
 * when the value actually flips.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class HomeTabViewModelNetworkConnectivityCollector(
    private val viewModel: HomeTabViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        val previousState = viewModel._isNetworkConnected.value
        viewModel._isNetworkConnected.value = value
        Timber.d("NETWORK_DEBUG: Network connectivity changed: $previousState -> $value")

        // previousState is read before the write, so true then false calls handleNetworkLost once,
        // and a second false calls nothing.
        if (!value && previousState) {
            viewModel.handleNetworkLost()
        } else if (value && !previousState) {
            viewModel.handleNetworkReconnected()
        }
    }
}
