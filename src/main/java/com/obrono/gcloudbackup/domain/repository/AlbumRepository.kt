/*
 * Declares album management over a server and a local store. Server-facing operations such as
 * create, update, delete, adding and removing files, sharing and sync return a Flow of
 * RequestState, so callers observe progress and failure as emitted states. Local reads and writes
 * are instead suspend functions or plain Flows over entity types. The observe methods stream local
 * data, the query methods read it once, and the methods ending in Local write entities directly.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.AlbumStatistics
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedAlbumDetails

import kotlinx.coroutines.flow.Flow

interface AlbumRepository {
    /**
     * fileIds defaults to an empty list, so an album can be created with no files, and coverFileId
     * is optional.
     */
    fun createAlbum(
        name: String,
        description: String,
        fileIds: List<Long> = emptyList(),
        coverFileId: Long? = null
    ): Flow<RequestState<AlbumEntity>>
    
    /**
     * name, description and coverFileId all default to null, so a call may pass any subset of
     * them.
     */
    fun updateAlbum(
        albumId: Long,
        name: String? = null,
        description: String? = null,
        coverFileId: Long? = null
    ): Flow<RequestState<AlbumEntity>>
    
    fun deleteAlbum(albumId: Long): Flow<RequestState<Boolean>>
    
    /**
     * The result splits the requested IDs into added and skipped lists with their counts.
     */
    fun addFilesToAlbum(
        albumId: Long,
        fileIds: List<Long>,
        coverFileId: Long? = null
    ): Flow<RequestState<AddItemsResult>>

    fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>): Flow<RequestState<Int>>
    
    /**
     * Returns the album entity, while setAlbumSharing below takes the same arguments but returns a
     * ShareResult instead.
     */
    fun shareAlbum(albumId: Long, enableSharing: Boolean): Flow<RequestState<AlbumEntity>>

    // Local observation
    fun observeUserAlbums(userId: Int): Flow<List<AlbumEntity>>
    /**
     * The element type is nullable, so collectors must handle a null album.
     */
    fun observeAlbum(albumId: Long): Flow<AlbumEntity?>
    fun observeAlbumFiles(albumId: Long): Flow<List<UserFileEntity>>
    /**
     * Unlike observeAlbumFiles, this emits AlbumFileItem values rather than raw UserFileEntity
     * rows.
     */
    fun observeAlbumFilesWithAddedDate(albumId: Long): Flow<List<AlbumFileItem>>
    fun observeSharedAlbums(userId: Int): Flow<List<AlbumEntity>>

    // Local queries
    suspend fun getAlbumById(albumId: Long): AlbumEntity?
    suspend fun getUserAlbumsPaginated(userId: Int, page: Int, pageSize: Int): List<AlbumEntity>
    suspend fun countUserAlbums(userId: Int): Int
    suspend fun searchAlbums(userId: Int, query: String, limit: Int = 50): List<AlbumEntity>
    suspend fun getAlbumFiles(albumId: Long, page: Int, pageSize: Int): List<UserFileEntity>
    suspend fun getFileById(fileId: Long): UserFileEntity?
    suspend fun getFilesByIds(fileIds: List<Long>): List<UserFileEntity>
    suspend fun isFileInAlbum(albumId: Long, fileId: Long): Boolean
    suspend fun getAlbumsContainingFile(fileId: Long): List<AlbumEntity>
    
    // Sync
    fun syncUserAlbums(): Flow<RequestState<List<AlbumEntity>>>
    fun syncSingleAlbum(albumId: Long): Flow<RequestState<AlbumEntity>>
    fun syncAlbumItems(albumId: Long): Flow<RequestState<List<UserFileEntity>>>
    /**
     * Both change methods take an afterId that defaults to 0, and getAlbumChanges also takes a
     * limit that defaults to 100.
     */
    fun syncAlbumChanges(afterId: Long = 0): Flow<RequestState<List<AlbumChangeEntity>>>

    fun getAlbumChanges(
        afterId: Long = 0,
        limit: Int = 100
    ): Flow<RequestState<List<AlbumChangeEntity>>>

    // Statistics
    suspend fun calculateAlbumStatistics(albumId: Long): AlbumStatistics
    
    // Offline album management
    fun setAlbumSharing(
        albumId: Long,
        enableSharing: Boolean
    ): Flow<RequestState<ShareResult>>
    /**
     * The result is nullable, so callers must handle a token that yields no album details.
     */
    suspend fun getAlbumByShareToken(shareToken: String): SharedAlbumDetails?
    fun loadAlbumItemsWithToken(token: String): Flow<RequestState<List<AlbumFileItem>>>
    suspend fun getLatestLocalChangeTimestamp(): Long
    suspend fun refreshAlbumCounts(albumId: Long)

    // Local updates
    suspend fun insertAlbumLocal(album: AlbumEntity)
    suspend fun deleteAlbumLocal(albumId: Long)
    suspend fun insertUserFilesLocal(files: List<UserFileEntity>)
    suspend fun insertAlbumItemsLocal(items: List<AlbumItemEntity>)
    suspend fun removeAlbumItemsLocal(albumId: Long, fileIds: List<Long>)
    suspend fun updateAlbumCoverLocal(albumId: Long, coverFileId: Long?)
    suspend fun insertAlbumsLocal(albums: List<AlbumEntity>)
    /**
     * action is passed as a plain Int, so callers must use the codes the implementation expects.
     */
    suspend fun trackAlbumChange(albumId: Long, userId: Int, action: Int)
    suspend fun insertAlbumChangesLocal(changes: List<AlbumChangeEntity>)
    suspend fun clearLocalAlbums()
}
