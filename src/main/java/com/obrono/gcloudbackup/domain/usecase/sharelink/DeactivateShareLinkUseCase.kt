/*
 * Deactivates a share link by ID, rejecting impossible IDs first and otherwise returning whatever
 * the repository reports.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType

import javax.inject.Inject

import timber.log.Timber

/**
 * UseCase for deactivating a share link.
 * This is different from deleting a link locally.
 */
class DeactivateShareLinkUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(shareLinkId: Long): RequestState<DefaultResponse> {
        // Zero and negative IDs fail immediately with UNKNOWN_ERROR, so the repository only sees
        // positive IDs; for example, an ID of 0 never reaches it.
        if (shareLinkId <= 0) {
            Timber.w("DeactivateShareLinkUseCase: Invalid share link ID: $shareLinkId")
            return RequestState.Error(
                ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "Invalid share link ID"
                )
            )
        }

        Timber.d("DeactivateShareLinkUseCase: Deactivating share link ID=$shareLinkId")

        // The repository result, including any error, is passed back as is.
        return shareLinkRepository.deactivateShareLink(shareLinkId)
    }
}
