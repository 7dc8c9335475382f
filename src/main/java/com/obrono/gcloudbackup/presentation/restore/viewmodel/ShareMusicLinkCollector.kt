/*
 * Collects download-link states for a single share and stores the first file URL of a successful
 * response with result true into the caller's ref. Errors are logged without an item id, and other
 * states are ignored. It mirrors the batch collector.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ShareMusicLinkCollector(
    private val downloadUrl: Ref.ObjectRef<String>
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                // A success with result false or no files leaves the ref unchanged.
                if (value.data.result && value.data.files.isNotEmpty()) {
                    downloadUrl.element = value.data.files.firstOrNull()?.url
                }
            }
            is RequestState.Error -> {
                Timber.e("Error getting download link: ${value.message}")
            }
            else -> {}
        }
    }
}
