/*
 * Adapts a downstream collector of share-link entities so it can take lists of shared-item
 * entities. Each incoming list is converted and forwarded once, in the same order.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.ShareLinkEntity
import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import kotlinx.coroutines.flow.FlowCollector

class UserShareLinksMapCollector(
    private val collector: FlowCollector<List<ShareLinkEntity>>,
) : FlowCollector<List<SharedItemEntity>> {
    override suspend fun emit(value: List<SharedItemEntity>) {
        // Copies eight fields one to one, so any other fields of the shared-item entity are
        // dropped; an empty list maps to an empty list.
        val items = value.map {
            ShareLinkEntity(
                id = it.id,
                userId = it.userId,
                shareToken = it.shareToken,
                isActive = it.isActive,
                createdAt = it.createdAt,
                filesCount = it.filesCount,
                accessCount = it.accessCount,
                lastAccessedAt = it.lastAccessedAt
            )
        }
        // Forwards even an empty list, so downstream still sees that emission.
        collector.emit(items)
    }
}
