package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.data.local.dao.AlbumChangeDao
import com.obrono.gcloudbackup.data.local.dao.AlbumDao
import com.obrono.gcloudbackup.data.local.dao.AlbumItemDao
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.util.UserSessionManager
import timber.log.Timber

/**
 * Every method catches and logs its own exceptions instead of rethrowing, so callers never learn
 * that a local write or delete failed.
 */
class AlbumRepositoryImpl(
    private val albumDao: AlbumDao,
    private val albumItemDao: AlbumItemDao,
    private val albumChangeDao: AlbumChangeDao,
    private val userFileDao: UserFileDao,
    private val userSessionManager: UserSessionManager
) : AlbumRepository {

    override suspend fun getLatestLocalChangeTimestamp(): Long {
        return try {
            val userId = userSessionManager.getCurrentUserId()
            albumChangeDao.getLatestChangeTimestamp(userId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to get latest change timestamp")
            // Any failure, including one reading the current user id, yields 0, so a failed read
            // looks the same to callers as the lowest possible timestamp.
            0
        }
    }

    override suspend fun insertAlbumChangesLocal(changes: List<AlbumChangeEntity>) {
        try {
            albumChangeDao.insertChanges(changes)
            Timber.d("Inserted ${changes.size} album changes locally")
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert album changes locally")
        }
    }

    override suspend fun insertAlbumItemsLocal(items: List<AlbumItemEntity>) {
        try {
            albumItemDao.insertAlbumItems(items)
            Timber.d("Inserted ${items.size} album items locally")
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert album items locally")
        }
    }

    override suspend fun removeAlbumItemsLocal(albumId: Long, fileIds: List<Long>) {
        try {
            // An empty fileIds list is passed through as is.
            albumItemDao.removeFilesFromAlbum(albumId, fileIds)
            Timber.d("Removed ${fileIds.size} items from album $albumId")
        } catch (e: Exception) {
            Timber.e(e, "Failed to remove album items locally")
        }
    }

    override suspend fun deleteAlbumLocal(albumId: Long) {
        try {
            albumDao.deleteAlbum(albumId)
            Timber.d("Deleted album $albumId from local database")
        } catch (e: Exception) {
            Timber.e(e, "Failed to delete album locally")
        }
    }

    override suspend fun insertUserFilesLocal(files: List<UserFileEntity>) {
        try {
            userFileDao.insertFiles(files)
            Timber.d("Inserted ${files.size} user files locally")
        } catch (e: Exception) {
            Timber.e(e, "Failed to insert user files locally")
        }
    }

    /**
     * The three deletes run one after another with no shared transaction here, so if one throws,
     * the later tables are left untouched while earlier deletions stay done.
     */
    override suspend fun clearLocalAlbums() {
        try {
            albumDao.deleteAllAlbums()
            albumItemDao.deleteAllAlbumItems()
            albumChangeDao.deleteAllChanges()
            Timber.d("Cleared all local album data")
        } catch (e: Exception) {
            Timber.e(e, "Failed to clear local albums")
        }
    }

    override suspend fun countUserAlbums(userId: Int): Int {
        return try {
            albumDao.countUserAlbums(userId)
        } catch (e: Exception) {
            Timber.e(e, "Failed to count user albums")
            // Failure returns 0, indistinguishable from a user who has no albums.
            0
        }
    }
}
