/*
 * Exposes two repository flows over opened shared items: the list of stored entities and their
 * count. Each log line runs once per call to these methods, not per emission, since the flows are
 * returned here without being collected.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

import timber.log.Timber

class ObserveOpenedSharedItemsUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    operator fun invoke(): Flow<List<OpenedSharedItemEntity>> {
        Timber.d("ObserveOpenedSharedItemsUseCase: Starting observation of opened shared items")
        return shareLinkRepository.observeOpenedSharedItems()
    }

    fun observeCount(): Flow<Int> {
        Timber.d("ObserveOpenedSharedItemsUseCase: Starting observation of opened shared items count")
        return shareLinkRepository.observeOpenedSharedItemsCount()
    }
}
