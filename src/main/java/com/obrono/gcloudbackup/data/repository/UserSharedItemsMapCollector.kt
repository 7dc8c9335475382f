/*
 * Converts each incoming list of shared-item entities to domain items and forwards that list to
 * the wrapped collector.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItem
import kotlinx.coroutines.flow.FlowCollector

class UserSharedItemsMapCollector(
    private val collector: FlowCollector<List<SharedItem>>,
) : FlowCollector<List<SharedItemEntity>> {
    override suspend fun emit(value: List<SharedItemEntity>) {
        // Keeps list order and size; an empty list is still forwarded.
        val items = value.map { it.toDomain() }
        collector.emit(items)
    }
}
