/*
 * Receives the states of a download-link request and writes the first file's URL into a shared
 * `Ref.ObjectRef`, which the caller reads after collection ends. Only a Success whose response has
 * `result` true and a non-empty file list sets the element. Error states and unsuccessful
 * responses are only logged and leave the reference unchanged.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class DownloadUrlCollector(
    private val downloadUrl: Ref.ObjectRef<String?>,
    private val fileId: Long,
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(state: RequestState<DownloadLinkResponse>) {
        // States other than Success and Error are ignored.
        when (state) {
            is RequestState.Success -> {
                val response = state.data
                if (response.result && response.files.isNotEmpty()) {
                    // `firstOrNull()` is non-null here because the list was just checked, but the
                    // first file's `url` can still be null.
                    downloadUrl.element = response.files.firstOrNull()?.url
                    Timber.tag("ContactPreview").i("📇 Got download URL for fileId: $fileId")
                } else {
                    Timber.tag("ContactPreview")
                        .e("📇 Download URL request failed - result: ${response.result}, files: ${response.files.size}, errorCode: ${response.errorCode}, message: ${response.message}")
                }
            }
            is RequestState.Error ->
                Timber.tag("ContactPreview")
                    .e("📇 Error getting download link for fileId: $fileId - ${state.message}")
            else -> {}
        }
    }
}
