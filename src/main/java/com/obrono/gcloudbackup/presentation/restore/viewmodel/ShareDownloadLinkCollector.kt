/*
 * Collects a download-link flow the same way as BatchShareDownloadLinkCollector, but its error log
 * carries no item id. A Success with result true and a non-empty files list writes the first url
 * into the shared Ref. Later qualifying emissions overwrite it.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector for share download link request flow.
 * Stores the first returned download URL in [downloadUrl].
 */
internal class ShareDownloadLinkCollector(
    private val downloadUrl: Ref.ObjectRef<String?>
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                val response = value.data
                // A false result or an empty files list leaves the element unchanged.
                if (response.result && response.files.isNotEmpty()) {
                    downloadUrl.element = response.files.firstOrNull()?.url
                }
            }

            is RequestState.Error -> {
                Timber.e("Error getting download link: ${value.message}")
            }

            else -> {}
        }
    }
}
