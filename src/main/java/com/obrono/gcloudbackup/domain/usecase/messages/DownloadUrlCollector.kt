/*
 * Collects the states of a download-link request and stores the first returned file URL in a
 * shared Ref holder, logging each outcome with the file id. The holder is its only output, so
 * anyone holding the same Ref sees the URL once a Success arrives.
 */
package com.obrono.gcloudbackup.domain.usecase.messages

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class DownloadUrlCollector(
    private val downloadUrl: Ref.ObjectRef<String?>,
    private val fileId: Long
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                val response = value.data
                // Both the result flag and a non-empty file list are needed. If either is missing,
                // the holder keeps whatever value it had.
                if (response.result && response.files.isNotEmpty()) {
                    // Only the first file's url is used. Each later Success overwrites the URL
                    // stored by an earlier one.
                    downloadUrl.element = response.files.firstOrNull()?.url
                    Timber.d("Got download URL for file $fileId: ${downloadUrl.element}")
                } else {
                    Timber.e("Failed to get download URL for file $fileId: result=false")
                }
            }
            is RequestState.Error -> {
                // Errors are only logged and the holder is not cleared.
                Timber.e("Error getting download link for file $fileId: ${value.message}")
            }
            else -> {}
        }
    }
}
