/*
 * Removes a share link only from local storage, ignoring non-positive IDs.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class DeleteShareLinkLocallyUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(linkId: Long) {
        // Invalid IDs return silently: the caller gets no error value and nothing is deleted, as
        // with an ID of -1.
        if (linkId <= 0) {
            Timber.w("DeleteShareLinkLocallyUseCase: Invalid link ID: $linkId")
            return
        }

        Timber.d("DeleteShareLinkLocallyUseCase: Deleting link ID=$linkId locally")
        shareLinkRepository.deleteShareLinkLocally(linkId)
    }
}
