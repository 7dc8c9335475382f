/*
 * Empties the local database tables behind nine injected DAOs to fulfil the
 * ClearDatabaseRepository contract. clearAllTablesData calls each DAO's bulk delete in a fixed
 * order inside one try block, logging when it starts and when it finishes.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.dao.AIChatMessageDao
import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.DataSelectionDao
import com.obrono.gcloudbackup.data.local.dao.OpenedSharedItemDao
import com.obrono.gcloudbackup.data.local.dao.SharedItemDao
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.domain.repository.ClearDatabaseRepository
import javax.inject.Inject
import timber.log.Timber

class ClearDatabaseRepositoryImpl @Inject constructor(
    private val dataSelectionDao: DataSelectionDao,
    private val userFileDao: UserFileDao,
    private val userDevicesDao: UserDevicesDao,
    private val albumDao  : AlbumDao,
    private val albumItemDao : AlbumItemDao,
    private val albumChangeDao : AlbumChangeDao,
    private val sharedItemDao : SharedItemDao,
    private val openedSharedItemDao : OpenedSharedItemDao,
    private val aiChatMessageDao: AIChatMessageDao
): ClearDatabaseRepository {
    /**
     * Each delete is a separate suspend call with no shared transaction here, so if one throws,
     * tables cleared earlier stay empty and later ones are never reached.
     */
    override suspend fun clearAllTablesData() {
        try {
            Timber.d("Starting to clear all database tables...")
            dataSelectionDao.deleteAll()
            userFileDao.deleteAll()
            userDevicesDao.deleteAll()
            // The three album tables are cleared in the order changes, then items, then albums.
            albumChangeDao.deleteAllChanges()
            albumItemDao.deleteAllAlbumItems()
            albumDao.deleteAllAlbums()
            sharedItemDao.deleteAll()
            openedSharedItemDao.deleteAll()
            aiChatMessageDao.clearAllMessages()

            Timber.d("All database tables cleared successfully")
        } catch (e: Exception) {
            Timber.e(e, "Error while clearing database tables")
            // Rethrowing after logging passes the original exception on to the caller instead of
            // hiding a partial clear.
            throw e
        }
    }
}
