package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Flow collector for getting download URLs
 */
internal class DownloadUrlCollector(
    private val downloadUrl: Ref.ObjectRef<String?>,
    private val fileId: Long
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    /**
     * Only a Success whose result is true and whose file list is not empty writes the URL.
     * Failure, Error and any other state leave downloadUrl as it was.
     */
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                if (value.data.result && value.data.files.isNotEmpty()) {
                    // Only the first file's URL is used.
                    downloadUrl.element = value.data.files.firstOrNull()?.url
                    Timber.d("Got download URL for file $fileId")
                } else {
                    Timber.e("Failed to get download URL: result=false or no files")
                }
            }

            is RequestState.Error -> {
                Timber.e("Error getting download link: ${value.message}")
            }

            else -> {}
        }
    }
}
