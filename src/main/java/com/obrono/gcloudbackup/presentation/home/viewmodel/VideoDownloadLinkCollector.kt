/*
 * Turns a download-link request into a streaming-URL request by forwarding every state to
 * streamingUrlFlow, replacing a successful DownloadLinkResponse with the URL of its first file.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlinx.coroutines.flow.FlowCollector

/**
 * Custom FlowCollector to handle DownloadLinkResponse and extract the URL
 */
class VideoDownloadLinkCollector(
    private val streamingUrlFlow: FlowCollector<RequestState<String>>
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                val downloadResponse = value.data
                // A response with result false or with no files is reported as an error, even
                // though the request itself succeeded.
                if (downloadResponse.result && downloadResponse.files.isNotEmpty()) {
                    // Only the first file is checked: files with urls "" and "x" yield the No
                    // download URL error, not "x".
                    val url = downloadResponse.files.firstOrNull()?.url
                    if (!url.isNullOrEmpty()) {
                        streamingUrlFlow.emit(RequestState.Success(url))
                    } else {
                        streamingUrlFlow.emit(RequestState.Error("No download URL available"))
                    }
                } else {
                    streamingUrlFlow.emit(RequestState.Error("Failed to get download URL"))
                }
            }

            is RequestState.Error -> {
                // Error, Loading and Idle pass through unchanged apart from the type parameter,
                // and Error keeps its original message.
                streamingUrlFlow.emit(RequestState.Error(value.message))
            }

            is RequestState.Loading -> {
                streamingUrlFlow.emit(RequestState.Loading)
            }

            is RequestState.Idle -> {
                streamingUrlFlow.emit(RequestState.Idle)
            }
        }
    }
}
