/*
 * Reads and writes the album_items table, which links album IDs to user_files rows, as a Room DAO.
 * Membership is added with insert methods that skip conflicting rows, and removed per file, per
 * album or for every album at once. Listing queries join album_items to user_files and order by
 * the item's addedDate, newest first. They come either as paged suspend calls or as Flows that
 * emit again when either table changes. getAlbumStatistics combines four aggregate queries inside
 * one transaction.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation of every abstract method from its annotation;
 * getAlbumStatistics has a body and only calls the generated queries.
 */
@Dao
interface AlbumItemDao {
    
    // ==================== INSERT OPERATIONS ====================
    
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAlbumItem(item: AlbumItemEntity): Long
    
    /**
     * With IGNORE, Room returns -1 at the position of each row rejected by a table constraint, so
     * the result list lines up with items and shows the caller which links were actually added.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAlbumItems(items: List<AlbumItemEntity>): List<Long>
    
    // ==================== QUERY OPERATIONS ====================
    
    /**
     * Get all files in a specific album with pagination
     * Returns UserFileEntity directly
     */
    @Query("""
        SELECT user_files.* FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId
        ORDER BY album_items.addedDate DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * offset counts rows, not pages: with limit 20 and offset 40 this returns the 41st to 60th
     * most recently added files. The inner join drops album items that have no matching user_files
     * row.
     */
    suspend fun getAlbumFilesPaginated(albumId: Long, limit: Int, offset: Int): List<UserFileEntity>
    
    /**
     * Get album files as Flow for a specific album
     */
    @Query("""
        SELECT user_files.* FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId
        ORDER BY album_items.addedDate DESC
    """)
    /**
     * Has no limit, because Room re-runs the query and emits the full list again whenever
     * user_files or album_items is written.
     */
    fun getAlbumFilesFlow(albumId: Long): Flow<List<UserFileEntity>>
    
    /**
     * Get album items with added_date for date-based grouping
     */
    @Query("""
        SELECT 
            user_files.id,
            user_files.userID,
            user_files.deviceID,
            user_files.name,
            user_files.parentPath,
            user_files.devicePath,
            user_files.size,
            user_files.type,
            user_files.fileType,
            user_files.fileFlags,
            user_files.s3Key,
            user_files.filePath,
            user_files.userBackupPath,
            user_files.localFilePath,
            user_files.extension,
            user_files.flag,
            user_files.creationDate,
            user_files.formattedCreationDate,
            user_files.modificationDate,
            user_files.formattedModificationDate,
            user_files.year,
            user_files.month,
            user_files.day,
            user_files.smallThumb,
            user_files.largeThumb,
            user_files.videoThumb,
            user_files.isColdStorage,
            user_files.isFavourite,
            user_files.isUploaded,
            user_files.lastUploadedChunkIndex,
            user_files.contentUri,
            user_files.isDeleted,
            album_items.addedDate
        FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId
        ORDER BY album_items.addedDate DESC
        LIMIT :limit OFFSET :offset
    """)
    /**
     * Room maps each selected column to the AlbumFileWithDate parameter with the same name, so
     * this column list and that class must stay in step. addedDate is taken from album_items,
     * which is why the user_files.* shortcut is not used.
     */
    suspend fun getAlbumFilesWithAddedDate(
        albumId: Long,
        limit: Int,
        offset: Int
    ): List<AlbumFileWithDate>
    
    /**
     * Observe album items with added_date for date-based grouping
     */
    @Query("""
        SELECT 
            user_files.id,
            user_files.userID,
            user_files.deviceID,
            user_files.name,
            user_files.parentPath,
            user_files.devicePath,
            user_files.size,
            user_files.type,
            user_files.fileType,
            user_files.fileFlags,
            user_files.s3Key,
            user_files.filePath,
            user_files.userBackupPath,
            user_files.localFilePath,
            user_files.extension,
            user_files.flag,
            user_files.creationDate,
            user_files.formattedCreationDate,
            user_files.modificationDate,
            user_files.formattedModificationDate,
            user_files.year,
            user_files.month,
            user_files.day,
            user_files.smallThumb,
            user_files.largeThumb,
            user_files.videoThumb,
            user_files.isColdStorage,
            user_files.isFavourite,
            user_files.isUploaded,
            user_files.lastUploadedChunkIndex,
            user_files.contentUri,
            user_files.isDeleted,
            album_items.addedDate
        FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId
        ORDER BY album_items.addedDate DESC
    """)
    /**
     * Selects the same columns as getAlbumFilesWithAddedDate without paging, and emits again on
     * every write to either joined table.
     */
    fun observeAlbumFilesWithAddedDate(albumId: Long): Flow<List<AlbumFileWithDate>>
    
    /**
     * Get raw album items
     */
    @Query("SELECT * FROM album_items WHERE albumId = :albumId ORDER BY addedDate DESC LIMIT :limit OFFSET :offset")
    suspend fun getAlbumItemsPaginated(albumId: Long, limit: Int, offset: Int): List<AlbumItemEntity>
    
    /**
     * Check if a file is already in an album
     */
    @Query("SELECT EXISTS(SELECT 1 FROM album_items WHERE albumId = :albumId AND fileId = :fileId)")
    suspend fun isFileInAlbum(albumId: Long, fileId: Long): Boolean
    
    /**
     * Get count of files in a specific album
     */
    @Query("SELECT COUNT(*) FROM album_items WHERE albumId = :albumId")
    suspend fun countFilesInAlbum(albumId: Long): Int
    
    /**
     * Get count of photos in a specific album
     */
    @Query("""
        SELECT COUNT(*) FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId AND user_files.fileType = 5
    """)
    /**
     * Counts only joined rows whose fileType is 5. Rows with any other fileType fall into neither
     * this count nor countVideosInAlbum, so photos plus videos can be lower than the album total.
     */
    suspend fun countPhotosInAlbum(albumId: Long): Int
    
    /**
     * Get count of videos in a specific album
     */
    @Query("""
        SELECT COUNT(*) FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId AND user_files.fileType = 6
    """)
    /**
     * Uses the same join and filter shape as countPhotosInAlbum, matching fileType 6 instead.
     */
    suspend fun countVideosInAlbum(albumId: Long): Int
    
    /**
     * Get first file ID in album
     */
    @Query("SELECT fileId FROM album_items WHERE albumId = :albumId ORDER BY addedDate ASC LIMIT 1")
    suspend fun getFirstFileIdInAlbum(albumId: Long): Long?
    
    /**
     * Get total size of all files in a specific album
     */
    @Query("""
        SELECT COALESCE(SUM(user_files.size), 0) FROM user_files 
        INNER JOIN album_items ON user_files.id = album_items.fileId
        WHERE album_items.albumId = :albumId
    """)
    /**
     * SUM skips NULL sizes and yields NULL when no rows match. COALESCE turns that into 0, so the
     * non-null Long result holds for an empty album.
     */
    suspend fun getTotalSizeInAlbum(albumId: Long): Long
    
    /**
     * The transaction makes the four reads below see one consistent state, so a concurrent insert
     * or delete cannot leave the totals and the per-type counts out of step.
     */
    @androidx.room.Transaction
    suspend fun getAlbumStatistics(albumId: Long): AlbumStatistics {
        // Counts album_items rows without the join, so an item whose file row is missing still
        // counts here, while the size, photo and video queries skip it.
        val totalCount = countFilesInAlbum(albumId)
        val trueTotalSize = getTotalSizeInAlbum(albumId)
        val totalPhotos = countPhotosInAlbum(albumId)
        val totalVideos = countVideosInAlbum(albumId)
        
        return AlbumStatistics(
            totalCount = totalCount,
            totalSize = trueTotalSize,
            photosCount = totalPhotos,
            videosCount = totalVideos
        )
    }
    
    // ==================== DELETE OPERATIONS ====================
    
    /**
     * Delete all items from an album
     */
    @Query("DELETE FROM album_items WHERE albumId = :albumId")
    suspend fun clearAlbum(albumId: Long)
    
    /**
     * Remove a specific file from an album
     */
    @Query("DELETE FROM album_items WHERE albumId = :albumId AND fileId = :fileId")
    suspend fun removeFileFromAlbum(albumId: Long, fileId: Long): Int
    
    /**
     * Remove multiple files from an album
     */
    @Query("DELETE FROM album_items WHERE albumId = :albumId AND fileId IN (:fileIds)")
    suspend fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>): Int
    
    // ==================== MULTI-ALBUM FILE OPERATIONS ====================
    
    /**
     * Get existing file IDs in album
     */
    @Query("SELECT fileId FROM album_items WHERE albumId = :albumId AND fileId IN (:fileIds)")
    suspend fun getExistingFilesInAlbum(albumId: Long, fileIds: List<Long>): List<Long>
    
    /**
     * Get all file IDs in a specific album
     */
    @Query("SELECT fileId FROM album_items WHERE albumId = :albumId")
    suspend fun getFileIdsInAlbum(albumId: Long): List<Long>
    
    /**
     * Get all albums that contain a specific file
     */
    @Query("SELECT albumId FROM album_items WHERE fileId = :fileId")
    suspend fun getAlbumsContainingFile(fileId: Long): List<Long>
    
    /**
     * Remove a file from all albums it belongs to
     */
    @Query("DELETE FROM album_items WHERE fileId = :fileId")
    suspend fun removeFileFromAllAlbums(fileId: Long)
    
    /**
     * Count how many albums contain a specific file
     */
    @Query("SELECT COUNT(*) FROM album_items WHERE fileId = :fileId")
    suspend fun countAlbumsContainingFile(fileId: Long): Int
    
    /**
     * Has no WHERE clause, so it empties album_items for every album. user_files rows are left as
     * they are.
     */
    @Query("DELETE FROM album_items")
    suspend fun deleteAllAlbumItems()
}
