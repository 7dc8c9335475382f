package com.obrono.gcloudbackup.domain.usecase.albums

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedAlbumDetails
import com.obrono.gcloudbackup.domain.repository.AddItemsResult
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.ShareResult
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Use case for album-related operations
 */
class AlbumsUseCase @Inject constructor(
    private val albumRepository: AlbumRepository,
    private val getPreferenceUseCase: GetPreferenceUseCase
) {
    /**
     * Every log line from this class uses this one tag.
     */
    companion object {
        private const val TAG = "AlbumsUseCase"
    }
    
    /**
     * Get current user ID from preferences
     */
    private suspend fun getCurrentUserId(): Int {
        return try {
            // first() takes the current value and stops collecting, so later preference changes
            // are not seen by this call.
            getPreferenceUseCase("user_id", "0").first().toIntOrNull() ?: 0
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to get user ID")
            0
        }
    }
    
    // ================= ONLINE OPERATIONS =================
    
    /**
     * Sync all user albums from server
     */
    suspend fun syncUserAlbums(): Flow<RequestState<List<AlbumEntity>>> {
        // In these suspend wrappers, the log line is written when the function is called, even if
        // the returned flow is never collected.
        Timber.tag(TAG).d("Syncing user albums from server")
        return albumRepository.syncUserAlbums()
    }
    
    /**
     * Sync a single album from server
     */
    suspend fun syncSingleAlbum(albumId: Long): Flow<RequestState<AlbumEntity>> {
        Timber.tag(TAG).d("Syncing single album $albumId from server")
        return albumRepository.syncSingleAlbum(albumId)
    }
    
    /**
     * Observe user albums
     */
    fun observeUserAlbums(userId: Int): Flow<List<AlbumEntity>> {
        return albumRepository.observeUserAlbums(userId)
    }
    
    /**
     * Create a new album
     * @param name Album name
     * @param description Album description
     * @param fileIds List of file IDs to add to the album
     * @param coverFileId Optional cover file ID
     */
    suspend fun createAlbum(
        name: String,
        description: String,
        fileIds: List<Long> = emptyList(),
        coverFileId: Long? = null
    ): Flow<RequestState<AlbumEntity>> {
        // Only the name and the number of files are logged, not the file ids.
        Timber.tag(TAG).d("Creating album: $name with ${fileIds.size} files")
        return albumRepository.createAlbum(name, description, fileIds, coverFileId)
    }
    
    /**
     * Add files to an album (batch operation)
     * @param albumId The album ID
     * @param fileIds List of file IDs to add
     * @param coverFileId Optional cover file ID
     */
    suspend fun addFilesToAlbum(
        albumId: Long, 
        fileIds: List<Long>,
        coverFileId: Long? = null
    ): Flow<RequestState<AddItemsResult>> {
        // coverFileId is logged even when null, so the log shows whether a cover change was
        // requested.
        Timber.tag(TAG).d("Adding ${fileIds.size} files to album $albumId with coverFileId: $coverFileId")
        return albumRepository.addFilesToAlbum(albumId, fileIds, coverFileId)
    }
    
    /**
     * Remove files from an album (batch operation)
     */
    suspend fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>): Flow<RequestState<Int>> {
        Timber.tag(TAG).d("Removing ${fileIds.size} files from album $albumId")
        return albumRepository.removeFilesFromAlbum(albumId, fileIds)
    }
    
    /**
     * Delete an album
     */
    suspend fun deleteAlbum(albumId: Long): Flow<RequestState<Boolean>> {
        Timber.tag(TAG).d("Deleting album $albumId")
        return albumRepository.deleteAlbum(albumId)
    }
    
    /**
     * Update album information (name, description, coverFileId)
     */
    suspend fun updateAlbum(
        albumId: Long,
        name: String? = null,
        description: String? = null,
        coverFileId: Long? = null
    ): Flow<RequestState<AlbumEntity>> {
        Timber.tag(TAG).d("Updating album $albumId")
        return albumRepository.updateAlbum(albumId, name, description, coverFileId)
    }
    
    /**
     * Enable or disable sharing for an album
     */
    suspend fun shareAlbum(albumId: Long, enableSharing: Boolean): Flow<RequestState<AlbumEntity>> {
        Timber.tag(TAG).d("Sharing album $albumId, enableSharing: $enableSharing")
        return albumRepository.shareAlbum(albumId, enableSharing)
    }
    
    /**
     * Get album by ID
     */
    suspend fun getAlbumById(albumId: Long): AlbumEntity? {
        return albumRepository.getAlbumById(albumId)
    }
    
    /**
     * Observe a single album by ID
     */
    fun observeAlbum(albumId: Long): Flow<AlbumEntity?> {
        return albumRepository.observeAlbum(albumId)
    }
    
    /**
     * Get file by ID
     */
    suspend fun getFileById(fileId: Long): UserFileEntity? {
        return albumRepository.getFileById(fileId)
    }
    
    /**
     * Get files by IDs
     */
    suspend fun getFilesByIds(fileIds: List<Long>): List<UserFileEntity> {
        return albumRepository.getFilesByIds(fileIds)
    }
    
    /**
     * Observe files in an album
     */
    fun observeAlbumFiles(albumId: Long): Flow<List<UserFileEntity>> {
        return albumRepository.observeAlbumFiles(albumId)
    }
    
    /**
     * Observe all album files with their addedAt dates
     */
    fun observeAlbumFilesWithAddedDate(albumId: Long): Flow<List<AlbumFileItem>> {
        return albumRepository.observeAlbumFilesWithAddedDate(albumId)
    }
    
    /**
     * Sync all items for an album from server
     */
    suspend fun syncAlbumItems(albumId: Long): Flow<RequestState<List<UserFileEntity>>> {
        Timber.tag(TAG).d("Syncing items for album $albumId")
        return albumRepository.syncAlbumItems(albumId)
    }
    
    /**
     * Get shared album details by token
     */
    suspend fun getAlbumByShareToken(token: String): SharedAlbumDetails? {
        // The token itself is kept out of the log, and only the lookup is recorded.
        Timber.tag(TAG).d("Loading album with share token")
        return albumRepository.getAlbumByShareToken(token)
    }
    
    /**
     * Load album items of a shared album by token
     */
    suspend fun loadAlbumItemsWithToken(token: String): Flow<RequestState<List<AlbumFileItem>>> {
        // The token is not logged here either.
        Timber.tag(TAG).d("Loading album items with share token")
        return albumRepository.loadAlbumItemsWithToken(token)
    }
    
    /**
     * Enable or disable sharing for an album
     */
    suspend fun setAlbumSharing(albumId: Long, enableSharing: Boolean): Flow<RequestState<ShareResult>> {
        // The verb in the message follows the flag: true logs "Enabling", false logs "Disabling".
        Timber.tag(TAG).d("${if (enableSharing) "Enabling" else "Disabling"} sharing for album $albumId")
        return albumRepository.setAlbumSharing(albumId, enableSharing)
    }
    
    // ================= SYNC OPERATIONS =================
    
    /**
     * Sync album changes from server (incremental sync)
     */
    suspend fun syncAlbumChanges(afterId: Long = 0): Flow<RequestState<List<AlbumChangeEntity>>> {
        Timber.tag(TAG).d("Syncing album changes from server (afterId: $afterId)")
        return albumRepository.syncAlbumChanges(afterId)
    }
    
    /**
     * Get the latest local album change timestamp
     */
    suspend fun getLatestLocalChangeTimestamp(): Long {
        return albumRepository.getLatestLocalChangeTimestamp()
    }
    
    /**
     * Insert album changes locally
     */
    suspend fun insertAlbumChangesLocal(changes: List<AlbumChangeEntity>) {
        Timber.tag(TAG).d("Inserting ${changes.size} album changes locally")
        albumRepository.insertAlbumChangesLocal(changes)
    }
    
    /**
     * Insert album items locally
     */
    suspend fun insertAlbumItemsLocal(items: List<AlbumItemEntity>) {
        Timber.tag(TAG).d("Inserting ${items.size} album items locally")
        albumRepository.insertAlbumItemsLocal(items)
    }
    
    /**
     * Remove album items locally
     */
    suspend fun removeAlbumItemsLocal(albumId: Long, fileIds: List<Long>) {
        Timber.tag(TAG).d("Removing ${fileIds.size} items from album $albumId locally")
        albumRepository.removeAlbumItemsLocal(albumId, fileIds)
    }
    
    /**
     * Delete album locally
     */
    suspend fun deleteAlbumLocal(albumId: Long) {
        Timber.tag(TAG).d("Deleting album $albumId locally")
        albumRepository.deleteAlbumLocal(albumId)
    }
    
    /**
     * Insert/update user files locally
     */
    suspend fun insertUserFilesLocal(files: List<UserFileEntity>) {
        Timber.tag(TAG).d("Inserting ${files.size} user files locally")
        albumRepository.insertUserFilesLocal(files)
    }
    
    /**
     * Insert/update albums locally
     */
    suspend fun insertAlbumsLocal(albums: List<AlbumEntity>) {
        Timber.tag(TAG).d("Inserting ${albums.size} albums locally")
        albumRepository.insertAlbumsLocal(albums)
    }
    
    /**
     * Insert/update a single album locally
     */
    suspend fun insertAlbumLocal(album: AlbumEntity) {
        // Only the album id is logged, not its contents.
        Timber.tag(TAG).d("Inserting album ${album.id} locally")
        albumRepository.insertAlbumLocal(album)
    }
    
    /**
     * Refresh album counts from the local database
     * 
     * @param albumId The album to refresh counts for
     */
    suspend fun refreshAlbumCountsLocal(albumId: Long) {
        Timber.tag(TAG).d("Refreshing album $albumId counts from local database")
        albumRepository.refreshAlbumCounts(albumId)
    }
}
