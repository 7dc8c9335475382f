/*
 * Collects request states from a device-info update and turns each finished request into a loading
 * event on the view model.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingEvent

import kotlinx.coroutines.flow.FlowCollector

import okhttp3.ResponseBody

import timber.log.Timber

internal class DeviceInfoUpdateCollector(
    private val viewModel: EnhancedLoadingViewModel
) : FlowCollector<RequestState<ResponseBody>> {
    override suspend fun emit(value: RequestState<ResponseBody>) {
        // Success and Error both send OnUserInfoSuccess(false), so a failed update never stops
        // loading, and only the error is logged; any other state is ignored.
        when (value) {
            is RequestState.Success -> {
                viewModel.onEvent(LoadingEvent.OnUserInfoSuccess(false))
            }
            is RequestState.Error -> {
                Timber.e("EnhancedLoadingVM: Error updating device info")
                viewModel.onEvent(LoadingEvent.OnUserInfoSuccess(false))
            }
            else -> {}
        }
    }
}
