/*
 * Room access to the user_files table, covering the photo list, thumbnails, per-category lists,
 * name search and the upload queue. Removal comes in two forms: markFilesAsDeleted only sets
 * is_deleted, which many reads filter out with is_deleted = 0, while deleteFile, deleteFilesByIds
 * and the pending deletes remove rows outright. Upload state is held in uploadStatus and
 * triedTimes: getPendingFiles yields rows with uploadStatus 0 and fewer than ten tries, and
 * markFileAsUploaded sets the status and ties the row to the device of the users row with id 1.
 * Two path columns, fileLocalPath and localPath, are read by different queries, so callers must
 * pick the matching one.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.Flow

@Dao
interface UserFileDao {

    /**
     * With REPLACE, SQLite deletes a conflicting row and inserts the new one, so the returned row
     * IDs may match existing keys.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFiles(files: List<UserFileEntity>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFilesByBatch(files: List<UserFileEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFile(file: UserFileEntity)

    /**
     * Get the highest file ID currently in the database.
     */
    @Query("SELECT MAX(fileID) FROM user_files")
    suspend fun getHighestId(): Long?

    @Query(
        """
        SELECT *
        FROM user_files
        WHERE is_deleted = 0
          AND type = 0
          AND fileType = 3
          AND fileID IN (:fileIds)
    """
    )
    /**
     * Ids that are soft-deleted, have a nonzero type or have a fileType other than 3 are silently
     * absent from the result, and the row order need not follow the input list.
     */
    suspend fun getFilesByIds(fileIds: List<Long>): List<UserFileEntity>

    @Query("""
        UPDATE user_files 
        SET fileLocalPath = :newPath
        WHERE fileID = :fileId
    """)
    /**
     * Only fileLocalPath changes; localPath, which thumbnails and markFileAsUploaded's copy rely
     * on, keeps its old value.
     */
    suspend fun updateFilePath(fileId: Long, newPath: String)

    /**
     * Offset paging, newest CREATION_STAMP first. For example, limit 50 with offset 100 returns
     * the 101st to 150th rows of that order.
     */
    @Query("""
        SELECT * 
        FROM user_files
        WHERE IS_DELETED = 0 AND type = 0
        ORDER BY CREATION_STAMP DESC
        LIMIT :limit OFFSET :offset
    """)
    suspend fun getPhotosPaginated(limit: Int, offset: Int): List<PhotoModel> //list photos


    /**
     * Not suspend, so the query runs blocking on the calling thread, and the caller must pick a
     * background thread.
     */
    @RawQuery
    fun getViaRawQuery(query: SupportSQLiteQuery): List<PhotoModel>

    @Query("""
        UPDATE user_files 
        SET fileIsFavorite = :isFavorite 
        WHERE fileID = :fileId
    """)
    suspend fun updateFileFavoriteStatus(fileId: Long, isFavorite: Int)

    @Query("UPDATE user_files SET fileIsFavorite = :isFavorite WHERE fileID IN (:fileIds)")
    suspend fun updateFilesFavoriteStatus(fileIds: List<Long>, isFavorite: Int)

    @Transaction
    suspend fun updateBatchFileFavoriteStatus(updates: Map<Long, Int>) {
        val favoriteIds = updates.filter { it.value == 1 }.keys.toList()
        val unfavoriteIds = updates.filter { it.value == 0 }.keys.toList()

        if (favoriteIds.isNotEmpty()) {
            updateFilesFavoriteStatus(favoriteIds, 1)
        }
        if (unfavoriteIds.isNotEmpty()) {
            updateFilesFavoriteStatus(unfavoriteIds, 0)
        }
    }

    /**
     * Room binds the Boolean as 1 or 0.
     */
    @Query("UPDATE user_files SET fileIsColdStorage = :isColdStorage WHERE fileID IN (:fileIds)")
    suspend fun updateFilesColdStorageStatus(fileIds: List<Long>, isColdStorage: Boolean)

    /**
     * Soft delete: rows stay in the table, unlike deleteFilesByIds.
     */
    @Query("""
        UPDATE user_files
        SET is_deleted = 1
        WHERE fileID IN (:ids)
    """)
    suspend fun markFilesAsDeleted(ids: List<Long>)

    /**
     * Reads localPath, not fileLocalPath, and aliases the columns to the id and filePath fields of
     * LocalFilePathResult.
     */
    @Query("""
        SELECT fileID AS id, localPath AS filePath
        FROM user_files 
        WHERE fileID 
            IN (:ids)
    """)
    suspend fun getListLocalFilePathsByIds(ids: List<Long>): List<LocalFilePathResult>

    /**
     * This getter returns fileLocalPath, while the next one returns localPath. They are separate
     * columns that can differ, for example after updateFilePath.
     */
    @Query("SELECT fileLocalPath FROM user_files WHERE fileID = :id")
    suspend fun getFilePathById(id: Long): String?

    @Query("SELECT localPath FROM user_files WHERE fileID = :id")
    suspend fun getLocalFilePathById(id: Long): String?

    @Query("SELECT fileType FROM user_files WHERE fileID = :id")
    suspend fun getFileTypeById(id: Long): Int?

    @Query("""
        UPDATE user_files SET
        uploadStatus = 1,
        deviceID = (SELECT deviceID FROM users WHERE id = 1 LIMIT 1),
        localPath = fileLocalPath
        WHERE fileID = :fileId
    """)
    suspend fun markFileAsUploaded(fileId: Long)

    /**
     * Same as markFileAsUploaded, except localPath receives the given value instead of a copy of
     * fileLocalPath.
     */
    @Query("""
        UPDATE user_files SET
        uploadStatus = 1,
        deviceID = (SELECT deviceID FROM users WHERE id = 1 LIMIT 1),
        localPath = :localPath
        WHERE fileID = :fileId
    """)
    suspend fun markFileAsUploadedWithLocalThumbnail(fileId: Long, localPath: String)

    /**
     * Only localPath is cleared, so getThumbnailForPhoto then returns null for non-video rows,
     * while fileLocalPath is kept.
     */
    @Query("UPDATE user_files SET localPath = NULL WHERE fileID IN (:ids)")
    suspend fun clearLocalFilePaths(ids: List<Long>)

    /**
     * Room binds isVideo as 1 or 0. Videos get videoCloudThumb, and anything else gets
     * fileLocalPath.
     */
    @Query("SELECT CASE WHEN :isVideo = 1 THEN videoCloudThumb ELSE fileLocalPath END FROM user_files WHERE fileID = :photoId")
    suspend fun getLargeThumbnailForPhoto(photoId: Long, isVideo: Boolean): String?

    @Query("SELECT CASE WHEN :isVideo = 1 THEN videoCloudThumb ELSE localPath END FROM user_files WHERE fileID = :photoId")
    suspend fun getThumbnailForPhoto(photoId: Long, isVideo: Boolean): String?

    @Query("""SELECT uf.fileID, uf.fileLocalPath FROM user_files AS uf
            LEFT JOIN users_devices AS ud 
            ON uf.deviceID = ud.deviceID
            AND ud.isCurrentDevice = 1
            WHERE fileLocalPath IS NOT NULL AND fileType = 2 AND
            uf.deviceID = :deviceId""")
    /**
     * Each Room Flow here emits again whenever the tables it reads change. The device filter comes
     * from uf.deviceID = :deviceId, and the LEFT JOIN to current-device rows does not drop any
     * file.
     */
    fun getUserDocumentsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE fileLocalPath
            IS NOT NULL AND fileType = 2""")
    fun getUserDocuments(): Flow<List<UserFileEntity>>

    @Query("""SELECT uf.fileID, uf.fileLocalPath FROM user_files AS uf
            LEFT JOIN users_devices AS ud 
            ON uf.deviceID = ud.deviceID
            AND ud.isCurrentDevice = 1
            WHERE fileLocalPath 
            IS NOT NULL 
            AND fileType = 4
            AND uf.deviceID = :deviceId""")
    /**
     * Selects fileType 4, the same type code that getUserCallLogByDeviceId selects below.
     */
    fun getUserMusicsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE fileLocalPath 
            IS NOT NULL 
            AND fileType = 4""")
    fun getUserMusics(): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE deviceID = :deviceId
            AND fileLocalPath IS NOT NULL
            AND fileType = 3""")
    /**
     * Contacts are fileType 3, matched against deviceID directly without a join.
     */
    fun getUserContactsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE fileLocalPath
            IS NOT NULL AND fileType = 3""")
    fun getUserContacts(): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE deviceID = :deviceId
            AND fileLocalPath IS NOT NULL
            AND fileType = 4""")
    fun getUserCallLogByDeviceId(deviceId: Int): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE fileLocalPath
            IS NOT NULL AND fileType = 4""")
    fun getUserCallLog(): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE deviceID = :deviceId
            AND fileLocalPath IS NOT NULL
            AND fileType = 5""")
    fun getUserSmsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>>

    @Query("""SELECT fileID, fileLocalPath FROM user_files
            WHERE fileLocalPath
            IS NOT NULL AND fileType = 5""")
    fun getUserSms(): Flow<List<UserFileEntity>>

    /**
     * COUNT(CREATION_STAMP) skips rows whose stamp is NULL, so those photos are left out of the
     * count.
     */
    @Query("SELECT COUNT(CREATION_STAMP) AS localCount FROM user_files WHERE type = 0 AND is_deleted = 0")
    fun observePhotoCount(): Flow<Int>

    /**
     * CREATION_STAMP and the offset are in milliseconds and are turned into whole seconds by
     * integer division before strftime. For example, a stamp of 90,500 and an offset of 7,200,000
     * give 90 + 7200 = 7290 seconds, and the 500 ms are dropped. The year is the group key as
     * text, newest first.
     */
    @Query("""
        SELECT strftime('%Y', CREATION_STAMP / 1000 + :utcOffsetMs / 1000, 'unixepoch') AS year, COUNT(*) AS count
        FROM user_files
        WHERE type = 0 AND is_deleted = 0
        GROUP BY year
        ORDER BY year DESC
    """)
    suspend fun getPhotoYearCounts(utcOffsetMs: Long): List<YearPhotoCount>

    @Query("""
        SELECT * FROM user_files 
        WHERE type = 0 AND IS_DELETED = 0 
    """)
    /**
     * Emits the full list of non-deleted type-0 rows again on every change to user_files.
     */
    fun observeAllFiles(): Flow<List<PhotoModel>>

    // Batch query for multiple files by IDs
    @Query("""
        SELECT uf.fileID as id, uf.fileName, uf.fileType, uf.fileLocalPath as filePath,
               uf.fileSize as size, uf.CREATION_STAMP as dateAdded, uf.fileIsFavorite as isFavorite,
               uf.fileIsColdStorage as isColdStorage, uf.fileLastModificationDate as fileLastModificationDate,
               uf.localPath as localPath,
               uf.fileOriginId as cloudFileId,
               ud.USERDEVICE as deviceName,
               uf.fileLocalPath as localUri,
               uf.localNonEmptyPath as localNonEmptyPath,
               '' as mimeType,
               uf.CREATION_STAMP as dateModified,
               '' as width,
               '' as height,
               '' as bucket,
               0 as duration,
               '' as albumName,
               '' as bestThumbnail,
               '' as cloudLargeThumb,
               '' as videoCloudThumb,
               '' as volumeName,
                uf.MEDIA_TYPE as type
        FROM user_files uf
        LEFT JOIN users_devices ud ON uf.deviceID = ud.deviceID
        WHERE uf.fileID IN (:photoIds)
    """)
    suspend fun getFilesInfoWithPaths(photoIds: List<Long>): List<FileInfoWithPaths>

    /**
     * Single-row form of getFilesInfoWithPaths, and it returns null when the id is absent.
     */
    @Query("""
        SELECT uf.fileID as id, uf.fileName, uf.fileType, uf.fileLocalPath as filePath,
               uf.fileSize as size, uf.CREATION_STAMP as dateAdded, uf.fileIsFavorite as isFavorite,
               uf.fileIsColdStorage as isColdStorage, uf.fileLastModificationDate as fileLastModificationDate,
               uf.localPath as localPath,
               uf.fileOriginId as cloudFileId,
               ud.USERDEVICE as deviceName,
               uf.fileLocalPath as localUri,
               uf.localNonEmptyPath as localNonEmptyPath,
               '' as mimeType,
               uf.CREATION_STAMP as dateModified,
               '' as width,
               '' as height,
               '' as bucket,
               0 as duration,
               '' as albumName,
               '' as bestThumbnail,
               '' as cloudLargeThumb,
               '' as videoCloudThumb,
               '' as volumeName,
               uf.MEDIA_TYPE as type
        FROM user_files uf
        LEFT JOIN users_devices ud ON uf.deviceID = ud.deviceID
        WHERE uf.fileID = :photoId
    """)
    suspend fun getFileInfoWithPaths(photoId: Long): FileInfoWithPaths?

    @Query("""
        SELECT uf.fileLocalPath as uri, uf.fileType as nameFolder, uf.CREATION_STAMP as creationDate
        FROM user_files uf
        WHERE uf.fileID = :photoId AND uf.type = 0
        LIMIT 1
    """)
    /**
     * nameFolder is filled from fileType, and the row is returned only when type is 0.
     */
    suspend fun getPhotoDetailsById(photoId: Long): PhotoDetailsResult?

    // Batch thumbnail query for several photos at once
    @Query("""SELECT fileID AS id, cloudThumbnail AS smallThumb, cloudLargeThumb AS largeThumb, videoCloudThumb AS videoThumb, (MEDIA_TYPE = 1) AS isVideo 
        FROM user_files 
        WHERE fileID IN (:photoIds) AND type = 0 AND is_deleted = 0""")
    suspend fun getThumbnailsBatch(photoIds: List<Long>): List<ThumbnailBatchResult>

    /**
     * Skips rows whose fileLocalPath is NULL or empty, so the result can be shorter than ids.
     */
    @Query("""
        SELECT uf.fileID as id, uf.fileName, uf.fileType, uf.fileLocalPath as filePath,
               uf.fileSize as size, uf.CREATION_STAMP as dateAdded, uf.fileIsFavorite as isFavorite,
               uf.fileIsColdStorage as isColdStorage, uf.fileLastModificationDate as fileLastModificationDate,
               uf.localPath as localPath,
               uf.fileOriginId as cloudFileId,
               ud.USERDEVICE as deviceName
        FROM user_files uf
        LEFT JOIN users_devices ud ON uf.deviceID = ud.deviceID
        WHERE uf.fileID IN (:ids)
          AND uf.type = 0 AND uf.fileLocalPath IS NOT NULL AND uf.fileLocalPath != ''
          AND uf.is_deleted = 0
    """)
    suspend fun getFilePathsByIds(ids: List<Long>): List<FilePathResult>

    @Query("SELECT deviceID FROM user_files WHERE fileID = :id")
    suspend fun getDeviceIdByFileId(id: Long): Int?

    @Query("SELECT fileID, deviceID FROM user_files WHERE fileID IN (:fileIds)")
    suspend fun getDeviceIdsByFileIds(fileIds: List<Long>): List<FileDeviceIdMapping>

    /**
     * Counts every non-deleted row, whatever its type or fileType.
     */
    @Query("SELECT COUNT(*) FROM user_files WHERE is_deleted = 0")
    suspend fun countAllPhotos(): Int

    /**
     * Hard delete, unlike markFilesAsDeleted.
     */
    @Query("DELETE FROM user_files WHERE fileID = :fileId")
    suspend fun deleteFile(fileId: Long)

    @Query("DELETE FROM user_files WHERE fileID IN (:ids)")
    suspend fun deleteFilesByIds(ids: List<Long>)

    @Query("DELETE FROM user_files")
    suspend fun deleteAll()

    /**
     * The caller supplies any % wildcards in fileNamePart, and SQLite's LIKE ignores ASCII case.
     * At most 20 names come back, in no defined order.
     */
    @Query("SELECT fileName FROM user_files WHERE fileName LIKE :fileNamePart LIMIT 20")
    suspend fun findSimilarFiles(fileNamePart: String): List<FileDebugInfo>

    /**
     * Case-insensitive file name search using LOWER REPLACE
     */
    @Query("""
        SELECT DISTINCT 
               uf.fileName as fileName, uf.fileID as fileID, uf.fileLocalPath as fileLocalPath, 
               uf.localNonEmptyPath as localNonEmptyPath, uf.fileThumbnail as fileThumbnail, uf.fileOriginId as fileOriginId, 
               ud.USERDEVICE as userDevice, uf.fileIsFavorite as fileIsFavorite, uf.fileIsColdStorage as fileIsColdStorage, 
               uf.CREATION_STAMP as creationStamp, uf.fileSize as fileSize, uf.fileType as fileType 
        FROM user_files uf
        LEFT JOIN users_devices ud ON uf.deviceID = ud.deviceID
        WHERE REPLACE(LOWER(uf.fileName) , ' ' , '') LIKE :fileName 
        AND uf.is_deleted = 0 
    """)
    /**
     * Stored names are lowercased and stripped of spaces before matching, so the pattern must also
     * be lowercase, contain no spaces and carry its own % wildcards. For example, "My Photo.JPG"
     * becomes "myphoto.jpg", which matches "%myph%". DISTINCT removes identical result rows.
     */
    suspend fun findFilesByNameIgnoreCase(fileName: String): List<FileDebugInfo>

    /**
     * Counts rows that have a cloud origin id but no fileLocalPath.
     */
    @Query("SELECT COUNT(*) FROM user_files WHERE fileLocalPath IS NULL AND fileOriginId IS NOT NULL")
    suspend fun getFilesWithEmptyLocalPath(): Int

    /**
     * Returns the subset of paths found among non-deleted rows, and a path stored on several rows
     * appears once per row.
     */
    @Query("SELECT fileLocalPath FROM user_files WHERE fileLocalPath IN (:paths) AND is_deleted = 0")
    suspend fun checkFilesExist(paths: List<String>): List<String>

    @Query("SELECT fileID from user_files WHERE is_deleted = 0 AND fileID in (:fileIds)")
    suspend fun getExistingFileIds(fileIds: List<Long>): List<Long>

    /**
     * Only pending, non-deleted rows with fewer than 10 tries qualify, and the CASE ranks them
     * photos (1) through passwords (7), with OTHER (0) last. For example, a fileType 1 row ranks 1
     * and comes before a fileType 0 row at rank 8. Within a rank, the oldest creationStamp comes
     * first. SQLite matches column names regardless of case, so creationStamp is the
     * CREATION_STAMP column.
     */
    @Query("""
        SELECT fileID, fileName, fileLocalPath, fileSize, fileType, 
               uploadStatus, creationStamp 
        FROM user_files 
        WHERE uploadStatus = 0
          AND is_deleted = 0 
          AND fileType IN (
            0,   -- OTHER
            1,   -- PHOTOS
            2,   -- DOCUMENTS
            3,   -- CONTACTS
            4,   -- CALL_LOG
            5,   -- SMS_MESSAGES
            6,   -- APP_DATA
            7    -- PASSWORDS
          )
          AND triedTimes < 10
        ORDER BY 
            CASE fileType
                WHEN 1 THEN 1    -- PHOTOS
                WHEN 2 THEN 2    -- DOCUMENTS
                WHEN 3 THEN 3    -- CONTACTS
                WHEN 4 THEN 4    -- CALL_LOG
                WHEN 5 THEN 5    -- SMS_MESSAGES
                WHEN 6 THEN 6    -- APP_DATA
                WHEN 7 THEN 7    -- PASSWORDS
                WHEN 0 THEN 8    -- OTHER
                ELSE 9
            END ASC, 
            creationStamp ASC 
        LIMIT :limit
    """)
    suspend fun getPendingFiles(limit: Int): List<UserFileEntity>

    /**
     * With IGNORE, rows that conflict are skipped and get -1 in the returned list, so existing
     * rows are never overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFilesIfMissing(files: List<UserFileEntity>): List<Long>

    @Transaction
    @Query("SELECT * FROM user_files WHERE fileID = :fileId")
    suspend fun getFileById(fileId: Long): UserFileEntity?

    @Query(
        """
        SELECT uf.fileLocalPath FROM user_files uf
        WHERE uf.fileLocalPath IN (:filePaths) AND uf.fileSize > 0
        AND uf.is_deleted = 0 
        AND uf.fileLocalPath NOT LIKE '%-backup-%'
        AND uf.MEDIA_TYPE != 2
        AND uf.MEDIA_TYPE != 0
    """
    )
    suspend fun checkFilesExistByFilePath(
        filePaths: List<String>
    ): List<String>

    @Query("SELECT COUNT(*) FROM user_files WHERE is_deleted = 0 AND uploadStatus = 1")
    suspend fun getUploadedFileCount(): Int
    /**
     * Counts non-deleted rows that have a fileLocalPath, whether or not they are uploaded.
     */
    @Query("SELECT COUNT(*) FROM user_files WHERE fileLocalPath IS NOT NULL AND is_deleted = 0")
    suspend fun getTotalFileCount(): Int

    /**
     * Check if a file exists in the database by path and size.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM user_files WHERE fileLocalPath = :filePath AND fileSize = :size AND is_deleted = 0)")
    suspend fun doesFileExist(filePath: String, size: Long): Boolean

    /**
     * The path test is an exact comparison. LOWER applies only to the '-backup-' exclusion, and
     * size and is_deleted must also match.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM user_files WHERE LOWER(fileLocalPath) NOT LIKE '%-backup-%' AND fileLocalPath = :filePath AND fileSize = :size AND is_deleted = 0)")
    suspend fun doesFileExistNoCase(filePath: String, size: Long): Boolean

    /**
     * Insert a single file from the scanner, ignoring conflicts.
     * Returns the row ID of the inserted file, or -1 if already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFileFromScanner(file: UserFileEntity): Long

    /**
     * Insert multiple files from the scanner, ignoring conflicts.
     * Returns list of row IDs for inserted files (-1 for those already existing).
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertFilesFromScanner(files: List<UserFileEntity>): List<Long>

    /**
     * When several non-deleted rows share the path, Room returns the first row it reads.
     */
    @Query("SELECT * FROM user_files WHERE fileLocalPath = :filePath AND is_deleted = 0")
    suspend fun getFileByPath(filePath: String): UserFileEntity?

    @Query("SELECT COUNT(*) FROM user_files WHERE uploadStatus = 0 AND fileLocalPath IS NOT NULL")
    suspend fun getPendingFilesCount(): Int

    /**
     * Uses the same filters as getPendingFiles except the type list, so it counts what that query
     * could return for one fileType if there were no limit.
     */
    @Query("""
        SELECT COUNT(*) AS cnt
        FROM user_files
        WHERE is_deleted = 0
          AND uploadStatus = 0
          AND fileType = :fileType
          AND triedTimes < 10
    """)
    suspend fun getPendingFilesCountByType(fileType: Int): Int


    /**
     * LENGTH counts characters, and rows with a NULL fileLocalPath give a NULL length and are not
     * counted.
     */
    @Query("""SELECT COUNT(*) AS cnt
        FROM user_files
        WHERE is_deleted = 0
        AND uploadStatus = 0
        AND triedTimes < 10
        AND LENGTH(fileLocalPath) >= :minChars""")
    suspend fun getPendingFilesWithLongBackupPaths(minChars: Int): List<PendingBackupPathRow>

    /**
     * Hard-deletes every non-deleted row with uploadStatus 0, while uploaded and soft-deleted rows
     * stay.
     */
    @Query("DELETE FROM user_files WHERE is_deleted = 0 AND uploadStatus = 0 ")
    suspend fun deletePendingFiles()

    @Query("DELETE FROM user_files WHERE is_deleted = 0 AND uploadStatus = 0 AND fileType = :fileType")
    suspend fun deletePendingFilesByType(fileType: Int)


    /**
     * Sums over pending, non-deleted rows of the type. Each row contributes fileSize when it is
     * positive, otherwise fileLocalSize when that is positive, otherwise 0. For example, a row
     * with fileSize 0 and fileLocalSize 500 adds 500.
     */
    @Query("SELECT SUM(CASE WHEN fileSize > 0 THEN fileSize WHEN fileLocalSize > 0 THEN fileLocalSize ELSE 0 END) FROM user_files WHERE is_deleted = 0 AND uploadStatus = 0 AND fileType = :fileType")
    suspend fun getBackedUpSizeByFileType(fileType: Int): Long

    @Query("SELECT SUM(CASE WHEN fileSize > 0 THEN fileSize WHEN fileLocalSize > 0 THEN fileLocalSize ELSE 0 END) FROM user_files WHERE is_deleted = 0 AND uploadStatus = 0")
    suspend fun getTotalPendingSize(): Long

    @Query("SELECT creationStamp FROM user_files WHERE fileID = :id")
    suspend fun getCreationDateById(id: Long): Long?

    @Query("SELECT * FROM user_files WHERE fileType = :fileType AND is_deleted = 0 AND uploadStatus = 0")
    suspend fun getPendingFilesByType(fileType: Int): List<UserFileEntity>

    /**
     * True only for a fileType 2 row whose localPath contains '-backup-' in any letter case. A
     * missing id gives false.
     */
    @Query(
        """
        SELECT EXISTS(
            SELECT 1
            FROM user_files
            WHERE fileID = :fileId
              AND fileType = 2
              AND LOWER(localPath) LIKE '%-backup-%'
        )
        """
    )
    suspend fun isFileColdStorage(fileId: Long): Boolean

    /**
     * Overwrites the stored chunk index for the file, and a missing fileId changes nothing.
     */
    @Query("UPDATE user_files SET FILE_LAST_UPLOADED_CHUNK_ID = :chunkIndex WHERE fileID = :fileId")
    suspend fun updateLastUploadedChunkIndex(fileId: Long, chunkIndex: Int)
}
