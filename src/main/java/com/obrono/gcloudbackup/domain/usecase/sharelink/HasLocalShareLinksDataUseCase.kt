/*
 * Reports whether the share-link repository holds any local data, logging the answer and returning
 * it unchanged to the caller.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class HasLocalShareLinksDataUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(): Boolean {
        val hasData = shareLinkRepository.hasLocalData()
        Timber.d("HasLocalShareLinksDataUseCase: hasLocalData=$hasData")
        return hasData
    }
}
