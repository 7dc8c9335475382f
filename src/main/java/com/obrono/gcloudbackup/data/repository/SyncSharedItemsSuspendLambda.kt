/*
 * A suspend function object that swaps the shared-item table's contents for the given entities
 * when invoked.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity

class SyncSharedItemsSuspendLambda(
    private val repository: ShareLinkRepositoryImpl,
    private val entities: List<SharedItemEntity>,
) : suspend () -> Unit {
    override suspend fun invoke() {
        val sharedItemDao = repository.sharedItemDao
        // The clear must run first so the upsert below writes the new entities after it, instead
        // of having them removed.
        sharedItemDao.deleteAll()
        sharedItemDao.upsertSharedItems(entities)
    }
}
