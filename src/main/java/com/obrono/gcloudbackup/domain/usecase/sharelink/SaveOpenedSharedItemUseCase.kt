/*
 * Records that a shared item was opened, keyed by its share token: it looks up any stored entry
 * for the token, then either updates it or builds a new entity, saving through the same repository
 * call in both branches. The lookup must come first so an existing entry keeps its first-open time
 * and name.
 */
package com.obrono.gcloudbackup.domain.usecase.sharelink

import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.obrono.gcloudbackup.domain.repository.ShareLinkRepository

import javax.inject.Inject

import timber.log.Timber

class SaveOpenedSharedItemUseCase @Inject constructor(
    private val shareLinkRepository: ShareLinkRepository
) {
    suspend operator fun invoke(
        token: String,
        type: Int,
        filesCount: Int,
        name: String? = null,
        previewFiles: List<SharedItemPreviewFile> = emptyList(),
        ownerName: String? = null
    ) {
        Timber.d("SaveOpenedSharedItemUseCase: Saving opened item - token=$token, type=$type, ownerName=$ownerName")

        // Check if item already exists
        val existing = shareLinkRepository.getOpenedSharedItemByToken(token)

        if (existing != null) {
            // Update existing record
            Timber.d("SaveOpenedSharedItemUseCase: Item exists, updating with new data")
            // On update, type, name and firstOpenedAt stay as stored and a null ownerName keeps
            // the old owner, but filesCount and previewFiles are always replaced, so the empty
            // default list clears stored previews.
            val updated = existing.copy(
                ownerName = ownerName ?: existing.ownerName,
                filesCount = filesCount,
                previewFiles = previewFiles
            )
            shareLinkRepository.saveOpenedSharedItem(updated)
        } else {
            // Insert new record
            Timber.d("SaveOpenedSharedItemUseCase: New item, inserting")
            val entity = OpenedSharedItemEntity(
                shareToken = token,
                type = type,
                firstOpenedAt = System.currentTimeMillis(),
                ownerName = ownerName,
                filesCount = filesCount,
                previewFiles = previewFiles,
                name = name
            )
            shareLinkRepository.saveOpenedSharedItem(entity)
        }
    }
}
