/*
 * Sorts the result of a download-link request into holders that the caller passes in. Files with a
 * URL go into the URL map. Files without one go into the cold-storage list, and the response's job
 * ID is stored for each such file when it is nonzero. Server error details from a failed request
 * go into their own holder. The Ref.ObjectRef wrappers let the caller read what emit wrote once
 * collection ends. Nothing is cleared here, so repeated Success states accumulate entries.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class DownloadLinkStateCollector(
    private val downloadUrls: Ref.ObjectRef<MutableMap<Long, String>>,
    private val coldStorageFiles: MutableList<Long>,
    private val serverErrorInfo: Ref.ObjectRef<ErrorInfo?>,
    private val filesToGetLinks: List<Long>,
    private val coldStorageJobIds: Ref.ObjectRef<MutableMap<Long, Int>>,
    ) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(state: RequestState<DownloadLinkResponse>) {
        when (state) {
            is RequestState.Success -> {
                if (state.data.result) {
                    val apiJobID = state.data.jobID
                    Timber.d("API response: jobID=$apiJobID, ${state.data.files.size} files returned")
                    
                    state.data.files.forEach { fileStatus ->
                        // Verify file ID is in our list
                        val matchingFileId = filesToGetLinks.find { it == fileStatus.fileID }
                        if (matchingFileId != null) {
                            if (fileStatus.url.isNotEmpty()) {
                                downloadUrls.element[matchingFileId] = fileStatus.url
                                Timber.d("File ID $matchingFileId: Got valid download URL, will download directly")
                            } else {
                                // Cold storage file - add to cold list
                                coldStorageFiles.add(matchingFileId)
                                // Store the jobID for this file
                                if (apiJobID != 0) {
                                    // A job ID of 0 counts as missing: the file still joins the
                                    // cold list but gets no map entry, so a job-ID lookup for it
                                    // finds nothing.
                                    coldStorageJobIds.element[matchingFileId] = apiJobID
                                    Timber.d("File ID $matchingFileId: No URL, needs cold job initiation (jobID=$apiJobID)")
                                } else {
                                    Timber.w("File ID $matchingFileId: No URL and jobID is 0, cannot initiate cold job")
                                }
                            }
                        }
                    }
                    
                    // Log final summary
                    Timber.d("Download links summary: ${downloadUrls.element.size} files ready for download, ${coldStorageFiles.size} files need cold job")
                } else {
                    // With result=false no holder is written, so the caller sees the same maps and
                    // list as before.
                    Timber.e("GetDownloadLink failed: result=false")
                }
            }
            is RequestState.Error -> {
                Timber.e("Error getting download links: ${state.message}")
                // Only a non-null errorInfo replaces the holder, so an earlier captured value
                // survives an Error that carries none.
                if (state.errorInfo != null) {
                    serverErrorInfo.element = state.errorInfo
                    Timber.d("Captured server ErrorInfo: ${state.errorInfo}")
                }
            }
            else -> {
                Timber.d("GetDownloadLink state: $state")
            }
        }
    }
}
