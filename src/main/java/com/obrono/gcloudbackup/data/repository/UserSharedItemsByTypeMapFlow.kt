/*
 * Presents a flow of shared-item entity lists as a flow of domain item lists. Collecting it
 * collects the source through the converting collector, so no mapping runs before collection.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserSharedItemsByTypeMapFlow(
    private val flow: Flow<List<SharedItemEntity>>,
) : Flow<List<SharedItem>> {
    override suspend fun collect(collector: FlowCollector<List<SharedItem>>) {
        flow.collect(UserSharedItemsByTypeMapCollector(collector = collector))
    }
}
