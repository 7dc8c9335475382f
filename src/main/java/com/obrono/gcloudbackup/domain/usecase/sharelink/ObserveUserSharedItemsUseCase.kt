/*
 * Hands out the repository's flow of locally stored shared items as SharedItem models; logging
 * happens once when the flow is obtained, not per emission.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.domain.model.SharedItem
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import timber.log.Timber

class ObserveUserSharedItemsUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    operator fun invoke(): Flow<List<SharedItem>> {
        Timber.d("ObserveUserSharedItemsUseCase: Starting observation of local shared items")
        return shareLinkRepository.observeUserSharedItems()
    }
}
