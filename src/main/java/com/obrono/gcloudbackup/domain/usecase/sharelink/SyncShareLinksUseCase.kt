/*
 * Asks the repository to sync share links from the server and returns its RequestState<Unit> as
 * is, so success or failure is decided by the repository.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class SyncShareLinksUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(): RequestState<Unit> {
        Timber.d("SyncShareLinksUseCase: Syncing share links from server")
        return shareLinkRepository.syncShareLinks()
    }
}
