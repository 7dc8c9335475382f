/*
 * Collects download-link request states and stores the URL of the first file of a successful
 * response in a caller-supplied reference, so the value outlives the collect call. Error states
 * and unsuccessful responses are only logged, and states of any other kind are ignored.
 */
package com.obrono.gcloudbackup.domain.usecase.callogs

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Stores the first download URL of a file from a download link request state
 */
class DownloadUrlCollector(
    private val downloadUrl: Ref.ObjectRef<String?>,
    private val fileId: Long
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                val response = value.data
                // A later successful state overwrites the stored URL, while a failed one leaves
                // the previous value in place.
                if (response.result && response.files.isNotEmpty()) {
                    downloadUrl.element = response.files.firstOrNull()?.url
                    Timber.d("Got download URL for file $fileId: ${downloadUrl.element}")
                } else {
                    Timber.e("Failed to get download URL for file $fileId: result=false")
                }
            }
            
            is RequestState.Error -> {
                Timber.e("Error getting download link for file $fileId: ${value.message}")
            }
            
            else -> {}
        }
    }
}
