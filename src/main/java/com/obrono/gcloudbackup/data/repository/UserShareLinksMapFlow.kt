/*
 * Presents a flow of shared-item entity lists as a flow of share-link entity lists. Collecting it
 * collects the source through the converting collector, so no mapping runs before collection.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.ShareLinkEntity
import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserShareLinksMapFlow(
    private val flow: Flow<List<SharedItemEntity>>,
) : Flow<List<ShareLinkEntity>> {
    override suspend fun collect(collector: FlowCollector<List<ShareLinkEntity>>) {
        flow.collect(UserShareLinksMapCollector(collector = collector))
    }
}
