/*
 * Deletes the opened shared item stored under the given share token by delegating to the
 * repository; the token is also written to the debug log.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class RemoveOpenedSharedItemUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(token: String) {
        Timber.d("RemoveOpenedSharedItemUseCase: Removing opened item - token=$token")
        shareLinkRepository.deleteOpenedSharedItem(token)
    }
}
