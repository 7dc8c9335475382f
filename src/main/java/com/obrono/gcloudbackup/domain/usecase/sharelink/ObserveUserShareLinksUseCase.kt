/*
 * Returns the repository's flow of locally stored share link entities; the log line fires when the
 * flow is requested, not on each emitted list, because nothing here collects it.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.data.local.entity.ShareLinkEntity
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import timber.log.Timber

class ObserveUserShareLinksUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    operator fun invoke(): Flow<List<ShareLinkEntity>> {
        Timber.d("ObserveUserShareLinksUseCase: Starting observation of local share links")
        return shareLinkRepository.observeUserShareLinks()
    }
}
