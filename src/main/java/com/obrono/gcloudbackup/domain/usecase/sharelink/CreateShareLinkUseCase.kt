/*
 * Creates a share link for a list of file IDs through the repository and, on success, also stores
 * the response locally before handing the same result back.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.CreateShareLinkResponse
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

import javax.inject.Inject

import timber.log.Timber

class CreateShareLinkUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(fileIds: List<Long>): RequestState<CreateShareLinkResponse> {
        // An empty list is rejected here, so the repository is never called with no files.
        if (fileIds.isEmpty()) {
            Timber.w("CreateShareLinkUseCase: No file IDs provided")
            return RequestState.Error(
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "No files selected for sharing"
                )
            )
        }

        Timber.d("CreateShareLinkUseCase: Creating share link for ${fileIds.size} files")

        return when (val result = shareLinkRepository.createShareLink(fileIds)) {
            is RequestState.Success -> {
                // Only a successful response is saved; errors and other states are returned
                // untouched, without writing anything locally.
                shareLinkRepository.insertShareLinkFromResponse(result.data)
                result
            }
            else -> result
        }
    }
}
