/*
 * A singleton collector that only logs the outcome of a device-info update. Success is logged at
 * debug level and errors at error level; other states are ignored and the response body is never
 * read.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState

import kotlinx.coroutines.flow.FlowCollector

import okhttp3.ResponseBody

import timber.log.Timber

object DeviceInfoUpdateCollector : FlowCollector<RequestState<ResponseBody>> {
    override suspend fun emit(result: RequestState<ResponseBody>) {
        when (result) {
            is RequestState.Success -> Timber.d("BackgroundSync: Device info updated successfully")
            is RequestState.Error -> Timber.e("BackgroundSync: Failed to update device info: ${result.message}")
            else -> {}
        }
    }
}
