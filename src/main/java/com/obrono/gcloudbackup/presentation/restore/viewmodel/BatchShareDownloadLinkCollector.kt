/*
 * Collects the download-link flow that batchShareDocumentsIntent reads for one item. It writes the
 * first file URL of a successful response into the caller's shared Ref. Errors are logged with the
 * item id, and all other states are ignored. Each qualifying Success overwrites the element, so
 * the last one emitted wins.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.LocalFilePathResult
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collector for batch share download link request flow.
 * Stores the first returned download URL in [downloadUrl].
 */
internal class BatchShareDownloadLinkCollector(
    private val downloadUrl: Ref.ObjectRef<String?>,
    private val localFile: LocalFilePathResult
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                val response = value.data
                // When result is false or files is empty, the element keeps its previous value.
                if (response.result && response.files.isNotEmpty()) {
                    // The url field may itself be null, so this can reset the element to null.
                    downloadUrl.element = response.files.firstOrNull()?.url
                }
            }

            is RequestState.Error -> {
                Timber.e("Error getting download link for ${localFile.id}: ${value.message}")
            }

            else -> {}
        }
    }
}
