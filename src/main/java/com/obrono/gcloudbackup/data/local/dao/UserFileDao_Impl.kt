package com.obrono.gcloudbackup.data.local.dao

import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "RemoveExplicitTypeArguments",
)
/**
 * Room implementation of UserFileDao over the UserFileEntity table as AppDatabase_Impl creates it
 * (id, name, filePath, localFilePath, fileType, isUploaded, isDeleted ...). Media rows are the
 * photos and videos (fileType 2 and 3, FileType.PHOTO and FileType.VIDEO); a file waits for upload
 * while isUploaded is not 1. Inserts go through UserFileInsertAdapter (OR REPLACE) and
 * UserFileInsertIgnoreAdapter (OR IGNORE).
 */
public class UserFileDao_Impl(
    __db: RoomDatabase,
) : UserFileDao {
    private val __db: RoomDatabase

    private val __insertAdapterOfUserFileEntity: UserFileInsertAdapter = UserFileInsertAdapter()

    private val __insertIgnoreAdapterOfUserFileEntity: UserFileInsertIgnoreAdapter =
        UserFileInsertIgnoreAdapter()

    init {
        this.__db = __db
    }

    public override suspend fun insertFiles(files: List<UserFileEntity>): List<Long> =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfUserFileEntity.insertAndReturnIdsList(_connection, files)
    }

    public override suspend fun insertFilesByBatch(files: List<UserFileEntity>): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfUserFileEntity.insert(_connection, files)
    }

    public override suspend fun insertFile(file: UserFileEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfUserFileEntity.insert(_connection, file)
    }

    public override suspend fun insertFilesIfMissing(files: List<UserFileEntity>): List<Long> =
        performSuspending(__db, false, true) { _connection ->
        __insertIgnoreAdapterOfUserFileEntity.insertAndReturnIdsList(_connection, files)
    }

    public override suspend fun insertFileFromScanner(file: UserFileEntity): Long =
        performSuspending(__db, false, true) { _connection ->
        __insertIgnoreAdapterOfUserFileEntity.insertAndReturnId(_connection, file)
    }

    public override suspend fun insertFilesFromScanner(files: List<UserFileEntity>): List<Long> =
        performSuspending(__db, false, true) { _connection ->
        __insertIgnoreAdapterOfUserFileEntity.insertAndReturnIdsList(_connection, files)
    }

    /**
     * Columns the query does not return keep PhotoModel's defaults.
     */
    public override fun getViaRawQuery(query: SupportSQLiteQuery): List<PhotoModel> {
        val _rawQuery = RoomSQLiteQuery.copyFrom(query).toRoomRawQuery()
        val _sql: String = _rawQuery.sql
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                _rawQuery.getBindingFunction().invoke(_stmt)
                __readPhotoModels(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getHighestId(): Long? {
        val _sql: String = "SELECT MAX(id) FROM UserFileEntity"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFilesByIds(fileIds: List<Long>): List<UserFileEntity> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE isDeleted = 0 AND fileType IN (2, 3) AND id IN (" + __placeholders(fileIds.size) + ")"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in fileIds) { _stmt.bindLong(_argIndex++, _item) }
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun updateFilePath(fileId: Long, newPath: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET filePath = ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex++, newPath)
            _stmt.bindLong(_argIndex++, fileId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun getPhotosPaginated(limit: Int, offset: Int): List<PhotoModel> {
        val _sql: String = "SELECT id, COALESCE(modificationDate, creationDate, 0) AS modificationDate, COALESCE(isFavourite, 0) AS isFavorite, COALESCE(isColdStorage, 0) AS isColdStorage, (fileType = 3) AS isVideo, largeThumb, smallThumb, videoThumb FROM UserFileEntity WHERE isDeleted = 0 AND fileType IN (2, 3) ORDER BY creationDate DESC LIMIT ? OFFSET ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, limit.toLong())
                _stmt.bindLong(_argIndex++, offset.toLong())
                __readPhotoModels(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun updateFileFavoriteStatus(fileId: Long, isFavorite: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET isFavourite = ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, isFavorite.toLong())
            _stmt.bindLong(_argIndex++, fileId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun updateFilesFavoriteStatus(fileIds: List<Long>, isFavorite: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET isFavourite = ? WHERE id IN (" + __placeholders(fileIds.size) + ")"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, isFavorite.toLong())
            for (_item in fileIds) { _stmt.bindLong(_argIndex++, _item) }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun updateFilesColdStorageStatus(fileIds: List<Long>, isColdStorage: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET isColdStorage = ? WHERE id IN (" + __placeholders(fileIds.size) + ")"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, if (isColdStorage) 1L else 0L)
            for (_item in fileIds) { _stmt.bindLong(_argIndex++, _item) }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun markFilesAsDeleted(ids: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET isDeleted = 1 WHERE id IN (" + __placeholders(ids.size) + ")"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            for (_item in ids) { _stmt.bindLong(_argIndex++, _item) }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun getListLocalFilePathsByIds(ids: List<Long>): List<LocalFilePathResult> {
        val _sql: String = "SELECT id, localFilePath FROM UserFileEntity WHERE id IN (" + __placeholders(ids.size) + ")"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in ids) { _stmt.bindLong(_argIndex++, _item) }
                __readLocalFilePathResults(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFilePathById(id: Long): String? {
        val _sql: String = "SELECT filePath FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, id)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getLocalFilePathById(id: Long): String? {
        val _sql: String = "SELECT localFilePath FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, id)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFileTypeById(id: Long): Int? {
        val _sql: String = "SELECT fileType FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, id)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0).toInt() else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun markFileAsUploaded(fileId: Long): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET isUploaded = 1, deviceID = (SELECT deviceID FROM UserDeviceEntity WHERE isCurrentDevice = 1 LIMIT 1) WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, fileId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun markFileAsUploadedWithLocalThumbnail(fileId: Long, localPath: String): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET isUploaded = 1, deviceID = (SELECT deviceID FROM UserDeviceEntity WHERE isCurrentDevice = 1 LIMIT 1), localFilePath = ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex++, localPath)
            _stmt.bindLong(_argIndex++, fileId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun clearLocalFilePaths(ids: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET localFilePath = NULL WHERE id IN (" + __placeholders(ids.size) + ")"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            for (_item in ids) { _stmt.bindLong(_argIndex++, _item) }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun getLargeThumbnailForPhoto(photoId: Long, isVideo: Boolean): String? {
        val _sql: String = "SELECT CASE WHEN ? = 1 THEN videoThumb ELSE largeThumb END FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, if (isVideo) 1L else 0L)
                _stmt.bindLong(_argIndex++, photoId)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getThumbnailForPhoto(photoId: Long, isVideo: Boolean): String? {
        val _sql: String = "SELECT CASE WHEN ? = 1 THEN videoThumb ELSE smallThumb END FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, if (isVideo) 1L else 0L)
                _stmt.bindLong(_argIndex++, photoId)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getText(0) else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserDocumentsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE deviceID = ? AND filePath IS NOT NULL AND fileType = 1 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, deviceId.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserDocuments(): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE filePath IS NOT NULL AND fileType = 1 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserMusicsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE deviceID = ? AND filePath IS NOT NULL AND fileType = 4 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, deviceId.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserMusics(): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE filePath IS NOT NULL AND fileType = 4 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserContactsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE deviceID = ? AND filePath IS NOT NULL AND fileType = 7 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, deviceId.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserContacts(): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE filePath IS NOT NULL AND fileType = 7 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserCallLogByDeviceId(deviceId: Int): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE deviceID = ? AND filePath IS NOT NULL AND fileType = 9 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, deviceId.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserCallLog(): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE filePath IS NOT NULL AND fileType = 9 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserSmsByDeviceId(deviceId: Int): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE deviceID = ? AND filePath IS NOT NULL AND fileType = 8 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, deviceId.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun getUserSms(): Flow<List<UserFileEntity>> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE filePath IS NOT NULL AND fileType = 8 AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun observePhotoCount(): Flow<Int> {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE fileType IN (2, 3) AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPhotoYearCounts(utcOffsetMs: Long): List<YearPhotoCount> {
        val _sql: String = "SELECT CAST(strftime('%Y', creationDate / 1000 + ? / 1000, 'unixepoch') AS INTEGER) AS year, COUNT(*) AS photoCount FROM UserFileEntity WHERE fileType IN (2, 3) AND isDeleted = 0 AND creationDate IS NOT NULL GROUP BY year ORDER BY year DESC"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, utcOffsetMs)
                __readYearPhotoCounts(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override fun observeAllFiles(): Flow<List<PhotoModel>> {
        val _sql: String = "SELECT id, COALESCE(modificationDate, creationDate, 0) AS modificationDate, COALESCE(isFavourite, 0) AS isFavorite, COALESCE(isColdStorage, 0) AS isColdStorage, (fileType = 3) AS isVideo, largeThumb, smallThumb, videoThumb FROM UserFileEntity WHERE fileType IN (2, 3) AND isDeleted = 0"
        return createFlow(__db, false, arrayOf("UserFileEntity")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                __readPhotoModels(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFilesInfoWithPaths(photoIds: List<Long>): List<FileInfoWithPaths> {
        val _sql: String = "SELECT id, localFilePath, contentUri, smallThumb, largeThumb, videoThumb, (fileType = 3) AS isVideo FROM UserFileEntity WHERE id IN (" + __placeholders(photoIds.size) + ")"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in photoIds) { _stmt.bindLong(_argIndex++, _item) }
                __readFileInfoWithPathss(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFileInfoWithPaths(photoId: Long): FileInfoWithPaths? {
        val _sql: String = "SELECT id, localFilePath, contentUri, smallThumb, largeThumb, videoThumb, (fileType = 3) AS isVideo FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, photoId)
                __readFileInfoWithPathss(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPhotoDetailsById(photoId: Long): PhotoDetailsResult? {
        val _sql: String = "SELECT uf.*, ud.displayName AS deviceName, (uf.fileType = 3) AS isVideo FROM UserFileEntity uf LEFT JOIN UserDeviceEntity ud ON uf.deviceID = ud.deviceID WHERE uf.id = ? AND uf.fileType IN (2, 3) LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, photoId)
                __readPhotoDetailsResults(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getThumbnailsBatch(photoIds: List<Long>): List<ThumbnailBatchResult> {
        val _sql: String = "SELECT id, smallThumb, largeThumb, videoThumb, (fileType = 3) AS isVideo FROM UserFileEntity WHERE id IN (" + __placeholders(photoIds.size) + ") AND fileType IN (2, 3) AND isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in photoIds) { _stmt.bindLong(_argIndex++, _item) }
                __readThumbnailBatchResults(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFilePathsByIds(ids: List<Long>): List<FilePathResult> {
        val _sql: String = "SELECT id, filePath FROM UserFileEntity WHERE id IN (" + __placeholders(ids.size) + ") AND fileType IN (2, 3) AND filePath IS NOT NULL AND filePath != '' AND isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in ids) { _stmt.bindLong(_argIndex++, _item) }
                __readFilePathResults(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getDeviceIdByFileId(id: Long): Int? {
        val _sql: String = "SELECT deviceID FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, id)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0).toInt() else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getDeviceIdsByFileIds(fileIds: List<Long>): List<FileDeviceIdMapping> {
        val _sql: String = "SELECT id, deviceID AS deviceId FROM UserFileEntity WHERE id IN (" + __placeholders(fileIds.size) + ") AND deviceID IS NOT NULL"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in fileIds) { _stmt.bindLong(_argIndex++, _item) }
                __readFileDeviceIdMappings(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun countAllPhotos(): Int {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deleteFile(fileId: Long): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM UserFileEntity WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, fileId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun deleteFilesByIds(ids: List<Long>): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM UserFileEntity WHERE id IN (" + __placeholders(ids.size) + ")"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            for (_item in ids) { _stmt.bindLong(_argIndex++, _item) }
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM UserFileEntity"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun findSimilarFiles(fileNamePart: String): List<FileDebugInfo> {
        val _sql: String = "SELECT id, COALESCE(name, '') AS name, localFilePath, filePath, COALESCE(isUploaded, 0) AS isUploaded FROM UserFileEntity WHERE name LIKE ? LIMIT 20"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex++, fileNamePart)
                __readFileDebugInfos(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun findFilesByNameIgnoreCase(fileName: String): List<FileDebugInfo> {
        val _sql: String = "SELECT id, COALESCE(name, '') AS name, localFilePath, filePath, COALESCE(isUploaded, 0) AS isUploaded FROM UserFileEntity WHERE REPLACE(LOWER(name), ' ', '') LIKE ? AND isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex++, fileName)
                __readFileDebugInfos(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFilesWithEmptyLocalPath(): Int {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE localFilePath IS NULL AND isUploaded = 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun checkFilesExist(paths: List<String>): List<String> {
        val _sql: String = "SELECT localFilePath FROM UserFileEntity WHERE localFilePath IN (" + __placeholders(paths.size) + ") AND isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in paths) { _stmt.bindText(_argIndex++, _item) }
                __readTexts(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getExistingFileIds(fileIds: List<Long>): List<Long> {
        val _sql: String = "SELECT id FROM UserFileEntity WHERE isDeleted = 0 AND id IN (" + __placeholders(fileIds.size) + ")"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in fileIds) { _stmt.bindLong(_argIndex++, _item) }
                __readLongs(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPendingFiles(limit: Int): List<UserFileEntity> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE (isUploaded IS NULL OR isUploaded = 0) AND isDeleted = 0 ORDER BY CASE fileType WHEN 2 THEN 1 WHEN 3 THEN 2 WHEN 1 THEN 3 WHEN 7 THEN 4 WHEN 9 THEN 5 WHEN 8 THEN 6 ELSE 9 END ASC, creationDate ASC LIMIT ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, limit.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFileById(fileId: Long): UserFileEntity? {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, fileId)
                __readUserFileEntities(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun checkFilesExistByFilePath(filePaths: List<String>): List<String> {
        val _sql: String = "SELECT filePath FROM UserFileEntity WHERE filePath IN (" + __placeholders(filePaths.size) + ") AND size > 0 AND isDeleted = 0 AND filePath NOT LIKE '%-backup-%'"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                for (_item in filePaths) { _stmt.bindText(_argIndex++, _item) }
                __readTexts(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getUploadedFileCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE isDeleted = 0 AND isUploaded = 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getTotalFileCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE filePath IS NOT NULL AND isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun doesFileExist(filePath: String, size: Long): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM UserFileEntity WHERE localFilePath = ? AND size = ? AND isDeleted = 0)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex++, filePath)
                _stmt.bindLong(_argIndex++, size)
                if (_stmt.step()) _stmt.getLong(0).toInt() != 0 else false
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun doesFileExistNoCase(filePath: String, size: Long): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM UserFileEntity WHERE LOWER(localFilePath) NOT LIKE '%-backup-%' AND LOWER(localFilePath) = LOWER(?) AND size = ? AND isDeleted = 0)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex++, filePath)
                _stmt.bindLong(_argIndex++, size)
                if (_stmt.step()) _stmt.getLong(0).toInt() != 0 else false
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getFileByPath(filePath: String): UserFileEntity? {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE localFilePath = ? AND isDeleted = 0"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex++, filePath)
                __readUserFileEntities(_stmt).firstOrNull()
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPendingFilesCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE (isUploaded IS NULL OR isUploaded = 0) AND filePath IS NOT NULL"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPendingFilesCountByType(fileType: Int): Int {
        val _sql: String = "SELECT COUNT(*) FROM UserFileEntity WHERE isDeleted = 0 AND (isUploaded IS NULL OR isUploaded = 0) AND fileType = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, fileType.toLong())
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPendingFilesWithLongBackupPaths(minChars: Int): List<PendingBackupPathRow> {
        val _sql: String = "SELECT id, userBackupPath FROM UserFileEntity WHERE isDeleted = 0 AND (isUploaded IS NULL OR isUploaded = 0) AND LENGTH(userBackupPath) >= ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, minChars.toLong())
                __readPendingBackupPathRows(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun deletePendingFiles(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM UserFileEntity WHERE isDeleted = 0 AND (isUploaded IS NULL OR isUploaded = 0)"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun deletePendingFilesByType(fileType: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM UserFileEntity WHERE isDeleted = 0 AND (isUploaded IS NULL OR isUploaded = 0) AND fileType = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, fileType.toLong())
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public override suspend fun getBackedUpSizeByFileType(fileType: Int): Long {
        val _sql: String = "SELECT SUM(CASE WHEN size > 0 THEN size ELSE 0 END) FROM UserFileEntity WHERE isDeleted = 0 AND isUploaded = 1 AND fileType = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, fileType.toLong())
                if (_stmt.step()) _stmt.getLong(0) else 0L
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getTotalPendingSize(): Long {
        val _sql: String = "SELECT SUM(CASE WHEN size > 0 THEN size ELSE 0 END) FROM UserFileEntity WHERE isDeleted = 0 AND (isUploaded IS NULL OR isUploaded = 0)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                if (_stmt.step()) _stmt.getLong(0) else 0L
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getCreationDateById(id: Long): Long? {
        val _sql: String = "SELECT creationDate FROM UserFileEntity WHERE id = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, id)
                if (_stmt.step() && !_stmt.isNull(0)) _stmt.getLong(0) else null
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun getPendingFilesByType(fileType: Int): List<UserFileEntity> {
        val _sql: String = "SELECT * FROM UserFileEntity WHERE fileType = ? AND isDeleted = 0 AND (isUploaded IS NULL OR isUploaded = 0)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, fileType.toLong())
                __readUserFileEntities(_stmt)
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun isFileColdStorage(fileId: Long): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM UserFileEntity WHERE id = ? AND isColdStorage = 1)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex++, fileId)
                if (_stmt.step()) _stmt.getLong(0).toInt() != 0 else false
            } finally {
                _stmt.close()
            }
        }
    }

    public override suspend fun updateLastUploadedChunkIndex(fileId: Long, chunkIndex: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "UPDATE UserFileEntity SET lastUploadedChunkIndex = ? WHERE id = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex++, chunkIndex.toLong())
            _stmt.bindLong(_argIndex++, fileId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    private fun __placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

    private fun __readLongs(_stmt: SQLiteStatement): List<Long> {
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
            _result.add(_stmt.getLong(0))
        }
        return _result
    }

    private fun __readTexts(_stmt: SQLiteStatement): List<String> {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
            if (!_stmt.isNull(0)) {
                _result.add(_stmt.getText(0))
            }
        }
        return _result
    }

    private fun SQLiteStatement.__textOrNull(index: Int): String? =
        if (index < 0 || isNull(index)) null else getText(index)

    private fun SQLiteStatement.__longOrNull(index: Int): Long? =
        if (index < 0 || isNull(index)) null else getLong(index)

    private fun SQLiteStatement.__intOrNull(index: Int): Int? = __longOrNull(index)?.toInt()

    private fun SQLiteStatement.__doubleOrNull(index: Int): Double? =
        if (index < 0 || isNull(index)) null else getDouble(index)

    private fun SQLiteStatement.__boolOrNull(index: Int): Boolean? = __longOrNull(index)?.let { it != 0L }

    private fun __readUserFileEntities(_stmt: SQLiteStatement): List<UserFileEntity> {
        val _c: (String) -> Int = { getColumnIndexOrThrow(_stmt, it) }
        val _id = _c("id"); val _userID = _c("userID"); val _deviceID = _c("deviceID")
        val _name = _c("name"); val _parentPath = _c("parentPath"); val _devicePath = _c("devicePath")
        val _size = _c("size"); val _type = _c("type"); val _fileType = _c("fileType")
        val _fileFlags = _c("fileFlags"); val _s3Key = _c("s3Key"); val _filePath = _c("filePath")
        val _userBackupPath = _c("userBackupPath"); val _localFilePath = _c("localFilePath")
        val _extension = _c("extension"); val _flag = _c("flag"); val _creationDate = _c("creationDate")
        val _formattedCreationDate = _c("formattedCreationDate"); val _modificationDate = _c("modificationDate")
        val _formattedModificationDate = _c("formattedModificationDate"); val _year = _c("year")
        val _month = _c("month"); val _day = _c("day"); val _smallThumb = _c("smallThumb")
        val _largeThumb = _c("largeThumb"); val _videoThumb = _c("videoThumb")
        val _isColdStorage = _c("isColdStorage"); val _isFavourite = _c("isFavourite")
        val _isUploaded = _c("isUploaded"); val _lastUploadedChunkIndex = _c("lastUploadedChunkIndex")
        val _contentUri = _c("contentUri"); val _isDeleted = _c("isDeleted"); val _width = _c("width")
        val _height = _c("height"); val _make = _c("make"); val _model = _c("model")
        val _dateTaken = _c("dateTaken"); val _gpsLatitude = _c("gpsLatitude")
        val _gpsLongitude = _c("gpsLongitude"); val _location = _c("location")
        val _result: MutableList<UserFileEntity> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                UserFileEntity(
                    id = _stmt.getLong(_id),
                    userID = _stmt.__intOrNull(_userID),
                    deviceID = _stmt.__intOrNull(_deviceID),
                    name = _stmt.__textOrNull(_name),
                    parentPath = _stmt.__textOrNull(_parentPath),
                    devicePath = _stmt.__textOrNull(_devicePath),
                    size = _stmt.__longOrNull(_size),
                    type = _stmt.__intOrNull(_type),
                    fileType = _stmt.__intOrNull(_fileType),
                    fileFlags = _stmt.__intOrNull(_fileFlags),
                    s3Key = _stmt.__textOrNull(_s3Key),
                    filePath = _stmt.__textOrNull(_filePath),
                    userBackupPath = _stmt.__textOrNull(_userBackupPath),
                    localFilePath = _stmt.__textOrNull(_localFilePath),
                    extension = _stmt.__textOrNull(_extension),
                    flag = _stmt.__intOrNull(_flag),
                    creationDate = _stmt.__longOrNull(_creationDate),
                    formattedCreationDate = _stmt.__textOrNull(_formattedCreationDate),
                    modificationDate = _stmt.__longOrNull(_modificationDate),
                    formattedModificationDate = _stmt.__textOrNull(_formattedModificationDate),
                    year = _stmt.__intOrNull(_year),
                    month = _stmt.__intOrNull(_month),
                    day = _stmt.__intOrNull(_day),
                    smallThumb = _stmt.__textOrNull(_smallThumb),
                    largeThumb = _stmt.__textOrNull(_largeThumb),
                    videoThumb = _stmt.__textOrNull(_videoThumb),
                    isColdStorage = _stmt.__boolOrNull(_isColdStorage),
                    isFavourite = _stmt.__intOrNull(_isFavourite),
                    isUploaded = _stmt.__boolOrNull(_isUploaded),
                    lastUploadedChunkIndex = _stmt.__intOrNull(_lastUploadedChunkIndex),
                    contentUri = _stmt.__textOrNull(_contentUri),
                    isDeleted = _stmt.getLong(_isDeleted) != 0L,
                    width = _stmt.__intOrNull(_width),
                    height = _stmt.__intOrNull(_height),
                    make = _stmt.__textOrNull(_make),
                    model = _stmt.__textOrNull(_model),
                    dateTaken = _stmt.__textOrNull(_dateTaken),
                    gpsLatitude = _stmt.__doubleOrNull(_gpsLatitude),
                    gpsLongitude = _stmt.__doubleOrNull(_gpsLongitude),
                    location = _stmt.__textOrNull(_location)
                )
            )
        }
        return _result
    }

    private fun __readPhotoModels(_stmt: SQLiteStatement): List<PhotoModel> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _modificationDate = getColumnIndex(_stmt, "modificationDate")
        val _isFavorite = getColumnIndex(_stmt, "isFavorite")
        val _isColdStorage = getColumnIndex(_stmt, "isColdStorage")
        val _isVideo = getColumnIndex(_stmt, "isVideo")
        val _largeThumb = getColumnIndex(_stmt, "largeThumb")
        val _smallThumb = getColumnIndex(_stmt, "smallThumb")
        val _videoThumb = getColumnIndex(_stmt, "videoThumb")
        val _transcodeVideo = getColumnIndex(_stmt, "transcodeVideo")
        val _result: MutableList<PhotoModel> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                PhotoModel(
                    id = _stmt.getLong(_id),
                    modificationDate = _stmt.__longOrNull(_modificationDate) ?: 0L,
                    isFavorite = _stmt.__intOrNull(_isFavorite) ?: 0,
                    isColdStorage = _stmt.__intOrNull(_isColdStorage) ?: 0,
                    isVideo = _stmt.__boolOrNull(_isVideo) ?: false,
                    largeThumb = _stmt.__textOrNull(_largeThumb),
                    smallThumb = _stmt.__textOrNull(_smallThumb),
                    videoThumb = _stmt.__textOrNull(_videoThumb),
                    transcodeVideo = _stmt.__textOrNull(_transcodeVideo)
                )
            )
        }
        return _result
    }

    private fun __readLocalFilePathResults(_stmt: SQLiteStatement): List<LocalFilePathResult> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _localFilePath = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _result: MutableList<LocalFilePathResult> = mutableListOf()
        while (_stmt.step()) {
            _result.add(LocalFilePathResult(_stmt.getLong(_id), _stmt.__textOrNull(_localFilePath)))
        }
        return _result
    }

    private fun __readFilePathResults(_stmt: SQLiteStatement): List<FilePathResult> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _filePath = getColumnIndexOrThrow(_stmt, "filePath")
        val _result: MutableList<FilePathResult> = mutableListOf()
        while (_stmt.step()) {
            _result.add(FilePathResult(_stmt.getLong(_id), _stmt.__textOrNull(_filePath)))
        }
        return _result
    }

    private fun __readYearPhotoCounts(_stmt: SQLiteStatement): List<YearPhotoCount> {
        val _year = getColumnIndexOrThrow(_stmt, "year")
        val _photoCount = getColumnIndexOrThrow(_stmt, "photoCount")
        val _result: MutableList<YearPhotoCount> = mutableListOf()
        while (_stmt.step()) {
            _result.add(YearPhotoCount(_stmt.getLong(_year).toInt(), _stmt.getLong(_photoCount).toInt()))
        }
        return _result
    }

    private fun __readFileInfoWithPathss(_stmt: SQLiteStatement): List<FileInfoWithPaths> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _localFilePath = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _contentUri = getColumnIndexOrThrow(_stmt, "contentUri")
        val _smallThumb = getColumnIndexOrThrow(_stmt, "smallThumb")
        val _largeThumb = getColumnIndexOrThrow(_stmt, "largeThumb")
        val _videoThumb = getColumnIndexOrThrow(_stmt, "videoThumb")
        val _isVideo = getColumnIndexOrThrow(_stmt, "isVideo")
        val _result: MutableList<FileInfoWithPaths> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                FileInfoWithPaths(
                    id = _stmt.getLong(_id),
                    localFilePath = _stmt.__textOrNull(_localFilePath),
                    contentUri = _stmt.__textOrNull(_contentUri),
                    smallThumb = _stmt.__textOrNull(_smallThumb),
                    largeThumb = _stmt.__textOrNull(_largeThumb),
                    videoThumb = _stmt.__textOrNull(_videoThumb),
                    isVideo = _stmt.getLong(_isVideo) != 0L
                )
            )
        }
        return _result
    }

    private fun __readPhotoDetailsResults(_stmt: SQLiteStatement): List<PhotoDetailsResult> {
        val _c: (String) -> Int = { getColumnIndexOrThrow(_stmt, it) }
        val _id = _c("id"); val _name = _c("name"); val _deviceName = _c("deviceName")
        val _filePath = _c("localFilePath"); val _size = _c("size"); val _extension = _c("extension")
        val _creationDate = _c("creationDate"); val _formattedCreationDate = _c("formattedCreationDate")
        val _modificationDate = _c("modificationDate")
        val _formattedModificationDate = _c("formattedModificationDate"); val _fileType = _c("fileType")
        val _isFavourite = _c("isFavourite"); val _isColdStorage = _c("isColdStorage")
        val _isVideo = _c("isVideo"); val _width = _c("width"); val _height = _c("height")
        val _make = _c("make"); val _model = _c("model"); val _dateTaken = _c("dateTaken")
        val _gpsLatitude = _c("gpsLatitude"); val _gpsLongitude = _c("gpsLongitude")
        val _location = _c("location")
        val _result: MutableList<PhotoDetailsResult> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                PhotoDetailsResult(
                    id = _stmt.getLong(_id),
                    name = _stmt.__textOrNull(_name),
                    deviceName = _stmt.__textOrNull(_deviceName),
                    filePath = _stmt.__textOrNull(_filePath),
                    size = _stmt.__longOrNull(_size),
                    extension = _stmt.__textOrNull(_extension),
                    creationDate = _stmt.__longOrNull(_creationDate),
                    formattedCreationDate = _stmt.__textOrNull(_formattedCreationDate),
                    modificationDate = _stmt.__longOrNull(_modificationDate),
                    formattedModificationDate = _stmt.__textOrNull(_formattedModificationDate),
                    fileType = _stmt.__intOrNull(_fileType),
                    isFavourite = _stmt.__intOrNull(_isFavourite),
                    isColdStorage = _stmt.__boolOrNull(_isColdStorage),
                    isVideo = _stmt.getLong(_isVideo) != 0L,
                    width = _stmt.__intOrNull(_width),
                    height = _stmt.__intOrNull(_height),
                    make = _stmt.__textOrNull(_make),
                    model = _stmt.__textOrNull(_model),
                    dateTaken = _stmt.__textOrNull(_dateTaken),
                    gpsLatitude = _stmt.__doubleOrNull(_gpsLatitude),
                    gpsLongitude = _stmt.__doubleOrNull(_gpsLongitude),
                    location = _stmt.__textOrNull(_location)
                )
            )
        }
        return _result
    }

    private fun __readThumbnailBatchResults(_stmt: SQLiteStatement): List<ThumbnailBatchResult> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _smallThumb = getColumnIndexOrThrow(_stmt, "smallThumb")
        val _largeThumb = getColumnIndexOrThrow(_stmt, "largeThumb")
        val _videoThumb = getColumnIndexOrThrow(_stmt, "videoThumb")
        val _isVideo = getColumnIndexOrThrow(_stmt, "isVideo")
        val _result: MutableList<ThumbnailBatchResult> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                ThumbnailBatchResult(
                    _stmt.getLong(_id),
                    _stmt.__textOrNull(_smallThumb),
                    _stmt.__textOrNull(_largeThumb),
                    _stmt.__textOrNull(_videoThumb),
                    _stmt.getLong(_isVideo) != 0L
                )
            )
        }
        return _result
    }

    private fun __readFileDeviceIdMappings(_stmt: SQLiteStatement): List<FileDeviceIdMapping> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _deviceId = getColumnIndexOrThrow(_stmt, "deviceId")
        val _result: MutableList<FileDeviceIdMapping> = mutableListOf()
        while (_stmt.step()) {
            _result.add(FileDeviceIdMapping(_stmt.getLong(_id), _stmt.getLong(_deviceId).toInt()))
        }
        return _result
    }

    private fun __readFileDebugInfos(_stmt: SQLiteStatement): List<FileDebugInfo> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _name = getColumnIndexOrThrow(_stmt, "name")
        val _localFilePath = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _filePath = getColumnIndexOrThrow(_stmt, "filePath")
        val _isUploaded = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _result: MutableList<FileDebugInfo> = mutableListOf()
        while (_stmt.step()) {
            _result.add(
                FileDebugInfo(
                    _stmt.getLong(_id),
                    _stmt.getText(_name),
                    _stmt.__textOrNull(_localFilePath),
                    _stmt.__textOrNull(_filePath),
                    _stmt.getLong(_isUploaded) != 0L
                )
            )
        }
        return _result
    }

    private fun __readPendingBackupPathRows(_stmt: SQLiteStatement): List<PendingBackupPathRow> {
        val _id = getColumnIndexOrThrow(_stmt, "id")
        val _userBackupPath = getColumnIndexOrThrow(_stmt, "userBackupPath")
        val _result: MutableList<PendingBackupPathRow> = mutableListOf()
        while (_stmt.step()) {
            _result.add(PendingBackupPathRow(_stmt.getLong(_id), _stmt.__textOrNull(_userBackupPath)))
        }
        return _result
    }

    public companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
