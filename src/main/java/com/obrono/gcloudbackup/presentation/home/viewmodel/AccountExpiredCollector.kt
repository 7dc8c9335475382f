/*
 * Copies each Boolean emitted by the upstream flow straight into the view model's account-expired
 * state.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector

internal class AccountExpiredCollector(
    private val viewModel: HomeTabViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        viewModel._isAccountExpired.value = value
    }
}
