/*
 * Collects request states from a download-link flow and writes the first returned file URL into a
 * shared Ref holder, which the caller reads once collection ends. Failure and error states are
 * only logged, and the holder keeps its earlier value.
 */
package com.obrono.gcloudbackup.domain.usecase.contacts

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Helper collector to capture the download URL from the flow.
 */
internal class DownloadUrlCollector(
    private val downloadUrl: Ref.ObjectRef<String?>,
    private val fileId: Long
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                val response = value.data
                if (response.result && response.files.isNotEmpty()) {
                    // The list is known to be non-empty here, but the first entry's url may still
                    // be null, and that null is stored.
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
