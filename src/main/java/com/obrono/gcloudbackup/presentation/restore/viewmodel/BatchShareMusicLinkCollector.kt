/*
 * Collects download-link request states for one music id. The first file URL of a successful
 * response with result true is written into the caller's shared ref. Errors are logged together
 * with the id, and every other state is ignored.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.DownloadLinkResponse
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class BatchShareMusicLinkCollector(
    private val downloadUrl: Ref.ObjectRef<String>,
    private val musicId: Long
) : FlowCollector<RequestState<DownloadLinkResponse>> {
    override suspend fun emit(value: RequestState<DownloadLinkResponse>) {
        when (value) {
            is RequestState.Success -> {
                // A success with result false or no files leaves the previous value, so a later
                // qualifying success overwrites an earlier one.
                if (value.data.result && value.data.files.isNotEmpty()) {
                    downloadUrl.element = value.data.files.firstOrNull()?.url
                }
            }
            is RequestState.Error -> {
                Timber.e("Error getting download link for music $musicId: ${value.message}")
            }
            else -> {}
        }
    }
}
