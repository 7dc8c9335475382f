package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obrono.gcloudbackup.data.local.entity.AlbumItemEntity
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity

import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AlbumItemDao_Impl(
  __db: RoomDatabase,
) : AlbumItemDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfAlbumItemEntity: EntityInsertAdapter<AlbumItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfAlbumItemEntity = object : EntityInsertAdapter<AlbumItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `album_items` (`albumId`,`fileId`,`addedDate`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: AlbumItemEntity) {
        statement.bindLong(1, entity.albumId)
        statement.bindLong(2, entity.fileId)
        statement.bindLong(3, entity.addedDate)
      }
    }
  }

  public override suspend fun insertAlbumItem(item: AlbumItemEntity): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfAlbumItemEntity.insertAndReturnId(_connection, item)
    _result
  }

  public override suspend fun insertAlbumItems(items: List<AlbumItemEntity>): List<Long> = performSuspending(__db, false, true) { _connection ->
    val _result: List<Long> = __insertAdapterOfAlbumItemEntity.insertAndReturnIdsList(_connection,
        items)
    _result
  }

  public override suspend fun getFileIdsInAlbum(albumId: Long): List<Long> {
    val _sql: String = "SELECT fileId FROM album_items WHERE albumId = ? ORDER BY addedDate DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAlbumItemsPaginated(
    albumId: Long,
    limit: Int,
    offset: Int,
  ): List<AlbumItemEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM album_items
        |        WHERE albumId = ?
        |        ORDER BY addedDate DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
        val _columnIndexOfFileId: Int = getColumnIndexOrThrow(_stmt, "fileId")
        val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(_stmt, "addedDate")
        val _result: MutableList<AlbumItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumItemEntity
          val _tmpAlbumId: Long
          _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
          val _tmpFileId: Long
          _tmpFileId = _stmt.getLong(_columnIndexOfFileId)
          val _tmpAddedDate: Long
          _tmpAddedDate = _stmt.getLong(_columnIndexOfAddedDate)
          _item = AlbumItemEntity(_tmpAlbumId,_tmpFileId,_tmpAddedDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAlbumFilesFlow(albumId: Long): Flow<List<UserFileEntity>> {
    val _sql: String = """
        |
        |        SELECT uf.* FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |        ORDER BY uf.modificationDate DESC
        |    
        """.trimMargin()
    return createFlow(__db, true, arrayOf("album_items", "UserFileEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserID: Int = getColumnIndexOrThrow(_stmt, "userID")
        val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfParentPath: Int = getColumnIndexOrThrow(_stmt, "parentPath")
        val _columnIndexOfDevicePath: Int = getColumnIndexOrThrow(_stmt, "devicePath")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFileType: Int = getColumnIndexOrThrow(_stmt, "fileType")
        val _columnIndexOfFileFlags: Int = getColumnIndexOrThrow(_stmt, "fileFlags")
        val _columnIndexOfS3Key: Int = getColumnIndexOrThrow(_stmt, "s3Key")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfUserBackupPath: Int = getColumnIndexOrThrow(_stmt, "userBackupPath")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creationDate")
        val _columnIndexOfFormattedCreationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedCreationDate")
        val _columnIndexOfModificationDate: Int = getColumnIndexOrThrow(_stmt, "modificationDate")
        val _columnIndexOfFormattedModificationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedModificationDate")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfSmallThumb: Int = getColumnIndexOrThrow(_stmt, "smallThumb")
        val _columnIndexOfLargeThumb: Int = getColumnIndexOrThrow(_stmt, "largeThumb")
        val _columnIndexOfVideoThumb: Int = getColumnIndexOrThrow(_stmt, "videoThumb")
        val _columnIndexOfIsColdStorage: Int = getColumnIndexOrThrow(_stmt, "isColdStorage")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "isFavourite")
        val _columnIndexOfIsUploaded: Int = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _columnIndexOfLastUploadedChunkIndex: Int = getColumnIndexOrThrow(_stmt,
            "lastUploadedChunkIndex")
        val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "contentUri")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(_stmt, "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfDateTaken: Int = getColumnIndexOrThrow(_stmt, "dateTaken")
        val _columnIndexOfGpsLatitude: Int = getColumnIndexOrThrow(_stmt, "gpsLatitude")
        val _columnIndexOfGpsLongitude: Int = getColumnIndexOrThrow(_stmt, "gpsLongitude")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _result: MutableList<UserFileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserFileEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserID: Int?
          if (_stmt.isNull(_columnIndexOfUserID)) {
            _tmpUserID = null
          } else {
            _tmpUserID = _stmt.getLong(_columnIndexOfUserID).toInt()
          }
          val _tmpDeviceID: Int?
          if (_stmt.isNull(_columnIndexOfDeviceID)) {
            _tmpDeviceID = null
          } else {
            _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpParentPath: String?
          if (_stmt.isNull(_columnIndexOfParentPath)) {
            _tmpParentPath = null
          } else {
            _tmpParentPath = _stmt.getText(_columnIndexOfParentPath)
          }
          val _tmpDevicePath: String?
          if (_stmt.isNull(_columnIndexOfDevicePath)) {
            _tmpDevicePath = null
          } else {
            _tmpDevicePath = _stmt.getText(_columnIndexOfDevicePath)
          }
          val _tmpSize: Long?
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null
          } else {
            _tmpSize = _stmt.getLong(_columnIndexOfSize)
          }
          val _tmpType: Int?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          }
          val _tmpFileType: Int?
          if (_stmt.isNull(_columnIndexOfFileType)) {
            _tmpFileType = null
          } else {
            _tmpFileType = _stmt.getLong(_columnIndexOfFileType).toInt()
          }
          val _tmpFileFlags: Int?
          if (_stmt.isNull(_columnIndexOfFileFlags)) {
            _tmpFileFlags = null
          } else {
            _tmpFileFlags = _stmt.getLong(_columnIndexOfFileFlags).toInt()
          }
          val _tmpS3Key: String?
          if (_stmt.isNull(_columnIndexOfS3Key)) {
            _tmpS3Key = null
          } else {
            _tmpS3Key = _stmt.getText(_columnIndexOfS3Key)
          }
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpUserBackupPath: String?
          if (_stmt.isNull(_columnIndexOfUserBackupPath)) {
            _tmpUserBackupPath = null
          } else {
            _tmpUserBackupPath = _stmt.getText(_columnIndexOfUserBackupPath)
          }
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          val _tmpExtension: String?
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension)
          }
          val _tmpFlag: Int?
          if (_stmt.isNull(_columnIndexOfFlag)) {
            _tmpFlag = null
          } else {
            _tmpFlag = _stmt.getLong(_columnIndexOfFlag).toInt()
          }
          val _tmpCreationDate: Long?
          if (_stmt.isNull(_columnIndexOfCreationDate)) {
            _tmpCreationDate = null
          } else {
            _tmpCreationDate = _stmt.getLong(_columnIndexOfCreationDate)
          }
          val _tmpFormattedCreationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedCreationDate)) {
            _tmpFormattedCreationDate = null
          } else {
            _tmpFormattedCreationDate = _stmt.getText(_columnIndexOfFormattedCreationDate)
          }
          val _tmpModificationDate: Long?
          if (_stmt.isNull(_columnIndexOfModificationDate)) {
            _tmpModificationDate = null
          } else {
            _tmpModificationDate = _stmt.getLong(_columnIndexOfModificationDate)
          }
          val _tmpFormattedModificationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedModificationDate)) {
            _tmpFormattedModificationDate = null
          } else {
            _tmpFormattedModificationDate = _stmt.getText(_columnIndexOfFormattedModificationDate)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int?
          if (_stmt.isNull(_columnIndexOfMonth)) {
            _tmpMonth = null
          } else {
            _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          }
          val _tmpDay: Int?
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null
          } else {
            _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          }
          val _tmpSmallThumb: String?
          if (_stmt.isNull(_columnIndexOfSmallThumb)) {
            _tmpSmallThumb = null
          } else {
            _tmpSmallThumb = _stmt.getText(_columnIndexOfSmallThumb)
          }
          val _tmpLargeThumb: String?
          if (_stmt.isNull(_columnIndexOfLargeThumb)) {
            _tmpLargeThumb = null
          } else {
            _tmpLargeThumb = _stmt.getText(_columnIndexOfLargeThumb)
          }
          val _tmpVideoThumb: String?
          if (_stmt.isNull(_columnIndexOfVideoThumb)) {
            _tmpVideoThumb = null
          } else {
            _tmpVideoThumb = _stmt.getText(_columnIndexOfVideoThumb)
          }
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsColdStorage)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsColdStorage).toInt()
          }
          val _tmpIsColdStorage: Boolean?
          _tmpIsColdStorage = _tmp?.let { it != 0 }
          val _tmpIsFavourite: Int?
          if (_stmt.isNull(_columnIndexOfIsFavourite)) {
            _tmpIsFavourite = null
          } else {
            _tmpIsFavourite = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          }
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsUploaded)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsUploaded).toInt()
          }
          val _tmpIsUploaded: Boolean?
          _tmpIsUploaded = _tmp_1?.let { it != 0 }
          val _tmpLastUploadedChunkIndex: Int?
          if (_stmt.isNull(_columnIndexOfLastUploadedChunkIndex)) {
            _tmpLastUploadedChunkIndex = null
          } else {
            _tmpLastUploadedChunkIndex = _stmt.getLong(_columnIndexOfLastUploadedChunkIndex).toInt()
          }
          val _tmpContentUri: String?
          if (_stmt.isNull(_columnIndexOfContentUri)) {
            _tmpContentUri = null
          } else {
            _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
          }
          val _tmpIsDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_2 != 0
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpMake: String?
          if (_stmt.isNull(_columnIndexOfMake)) {
            _tmpMake = null
          } else {
            _tmpMake = _stmt.getText(_columnIndexOfMake)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpDateTaken: String?
          if (_stmt.isNull(_columnIndexOfDateTaken)) {
            _tmpDateTaken = null
          } else {
            _tmpDateTaken = _stmt.getText(_columnIndexOfDateTaken)
          }
          val _tmpGpsLatitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLatitude)) {
            _tmpGpsLatitude = null
          } else {
            _tmpGpsLatitude = _stmt.getDouble(_columnIndexOfGpsLatitude)
          }
          val _tmpGpsLongitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLongitude)) {
            _tmpGpsLongitude = null
          } else {
            _tmpGpsLongitude = _stmt.getDouble(_columnIndexOfGpsLongitude)
          }
          val _tmpLocation: String?
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          }
          _item =
              UserFileEntity(_tmpId,_tmpUserID,_tmpDeviceID,_tmpName,_tmpParentPath,_tmpDevicePath,_tmpSize,_tmpType,_tmpFileType,_tmpFileFlags,_tmpS3Key,_tmpFilePath,_tmpUserBackupPath,_tmpLocalFilePath,_tmpExtension,_tmpFlag,_tmpCreationDate,_tmpFormattedCreationDate,_tmpModificationDate,_tmpFormattedModificationDate,_tmpYear,_tmpMonth,_tmpDay,_tmpSmallThumb,_tmpLargeThumb,_tmpVideoThumb,_tmpIsColdStorage,_tmpIsFavourite,_tmpIsUploaded,_tmpLastUploadedChunkIndex,_tmpContentUri,_tmpIsDeleted,_tmpWidth,_tmpHeight,_tmpMake,_tmpModel,_tmpDateTaken,_tmpGpsLatitude,_tmpGpsLongitude,_tmpLocation)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAlbumFilesPaginated(
    albumId: Long,
    limit: Int,
    offset: Int,
  ): List<UserFileEntity> {
    val _sql: String = """
        |
        |        SELECT uf.* FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |        ORDER BY uf.modificationDate DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserID: Int = getColumnIndexOrThrow(_stmt, "userID")
        val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfParentPath: Int = getColumnIndexOrThrow(_stmt, "parentPath")
        val _columnIndexOfDevicePath: Int = getColumnIndexOrThrow(_stmt, "devicePath")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFileType: Int = getColumnIndexOrThrow(_stmt, "fileType")
        val _columnIndexOfFileFlags: Int = getColumnIndexOrThrow(_stmt, "fileFlags")
        val _columnIndexOfS3Key: Int = getColumnIndexOrThrow(_stmt, "s3Key")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfUserBackupPath: Int = getColumnIndexOrThrow(_stmt, "userBackupPath")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creationDate")
        val _columnIndexOfFormattedCreationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedCreationDate")
        val _columnIndexOfModificationDate: Int = getColumnIndexOrThrow(_stmt, "modificationDate")
        val _columnIndexOfFormattedModificationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedModificationDate")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfSmallThumb: Int = getColumnIndexOrThrow(_stmt, "smallThumb")
        val _columnIndexOfLargeThumb: Int = getColumnIndexOrThrow(_stmt, "largeThumb")
        val _columnIndexOfVideoThumb: Int = getColumnIndexOrThrow(_stmt, "videoThumb")
        val _columnIndexOfIsColdStorage: Int = getColumnIndexOrThrow(_stmt, "isColdStorage")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "isFavourite")
        val _columnIndexOfIsUploaded: Int = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _columnIndexOfLastUploadedChunkIndex: Int = getColumnIndexOrThrow(_stmt,
            "lastUploadedChunkIndex")
        val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "contentUri")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfMake: Int = getColumnIndexOrThrow(_stmt, "make")
        val _columnIndexOfModel: Int = getColumnIndexOrThrow(_stmt, "model")
        val _columnIndexOfDateTaken: Int = getColumnIndexOrThrow(_stmt, "dateTaken")
        val _columnIndexOfGpsLatitude: Int = getColumnIndexOrThrow(_stmt, "gpsLatitude")
        val _columnIndexOfGpsLongitude: Int = getColumnIndexOrThrow(_stmt, "gpsLongitude")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _result: MutableList<UserFileEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: UserFileEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserID: Int?
          if (_stmt.isNull(_columnIndexOfUserID)) {
            _tmpUserID = null
          } else {
            _tmpUserID = _stmt.getLong(_columnIndexOfUserID).toInt()
          }
          val _tmpDeviceID: Int?
          if (_stmt.isNull(_columnIndexOfDeviceID)) {
            _tmpDeviceID = null
          } else {
            _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpParentPath: String?
          if (_stmt.isNull(_columnIndexOfParentPath)) {
            _tmpParentPath = null
          } else {
            _tmpParentPath = _stmt.getText(_columnIndexOfParentPath)
          }
          val _tmpDevicePath: String?
          if (_stmt.isNull(_columnIndexOfDevicePath)) {
            _tmpDevicePath = null
          } else {
            _tmpDevicePath = _stmt.getText(_columnIndexOfDevicePath)
          }
          val _tmpSize: Long?
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null
          } else {
            _tmpSize = _stmt.getLong(_columnIndexOfSize)
          }
          val _tmpType: Int?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          }
          val _tmpFileType: Int?
          if (_stmt.isNull(_columnIndexOfFileType)) {
            _tmpFileType = null
          } else {
            _tmpFileType = _stmt.getLong(_columnIndexOfFileType).toInt()
          }
          val _tmpFileFlags: Int?
          if (_stmt.isNull(_columnIndexOfFileFlags)) {
            _tmpFileFlags = null
          } else {
            _tmpFileFlags = _stmt.getLong(_columnIndexOfFileFlags).toInt()
          }
          val _tmpS3Key: String?
          if (_stmt.isNull(_columnIndexOfS3Key)) {
            _tmpS3Key = null
          } else {
            _tmpS3Key = _stmt.getText(_columnIndexOfS3Key)
          }
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpUserBackupPath: String?
          if (_stmt.isNull(_columnIndexOfUserBackupPath)) {
            _tmpUserBackupPath = null
          } else {
            _tmpUserBackupPath = _stmt.getText(_columnIndexOfUserBackupPath)
          }
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          val _tmpExtension: String?
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension)
          }
          val _tmpFlag: Int?
          if (_stmt.isNull(_columnIndexOfFlag)) {
            _tmpFlag = null
          } else {
            _tmpFlag = _stmt.getLong(_columnIndexOfFlag).toInt()
          }
          val _tmpCreationDate: Long?
          if (_stmt.isNull(_columnIndexOfCreationDate)) {
            _tmpCreationDate = null
          } else {
            _tmpCreationDate = _stmt.getLong(_columnIndexOfCreationDate)
          }
          val _tmpFormattedCreationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedCreationDate)) {
            _tmpFormattedCreationDate = null
          } else {
            _tmpFormattedCreationDate = _stmt.getText(_columnIndexOfFormattedCreationDate)
          }
          val _tmpModificationDate: Long?
          if (_stmt.isNull(_columnIndexOfModificationDate)) {
            _tmpModificationDate = null
          } else {
            _tmpModificationDate = _stmt.getLong(_columnIndexOfModificationDate)
          }
          val _tmpFormattedModificationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedModificationDate)) {
            _tmpFormattedModificationDate = null
          } else {
            _tmpFormattedModificationDate = _stmt.getText(_columnIndexOfFormattedModificationDate)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int?
          if (_stmt.isNull(_columnIndexOfMonth)) {
            _tmpMonth = null
          } else {
            _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          }
          val _tmpDay: Int?
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null
          } else {
            _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          }
          val _tmpSmallThumb: String?
          if (_stmt.isNull(_columnIndexOfSmallThumb)) {
            _tmpSmallThumb = null
          } else {
            _tmpSmallThumb = _stmt.getText(_columnIndexOfSmallThumb)
          }
          val _tmpLargeThumb: String?
          if (_stmt.isNull(_columnIndexOfLargeThumb)) {
            _tmpLargeThumb = null
          } else {
            _tmpLargeThumb = _stmt.getText(_columnIndexOfLargeThumb)
          }
          val _tmpVideoThumb: String?
          if (_stmt.isNull(_columnIndexOfVideoThumb)) {
            _tmpVideoThumb = null
          } else {
            _tmpVideoThumb = _stmt.getText(_columnIndexOfVideoThumb)
          }
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsColdStorage)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsColdStorage).toInt()
          }
          val _tmpIsColdStorage: Boolean?
          _tmpIsColdStorage = _tmp?.let { it != 0 }
          val _tmpIsFavourite: Int?
          if (_stmt.isNull(_columnIndexOfIsFavourite)) {
            _tmpIsFavourite = null
          } else {
            _tmpIsFavourite = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          }
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsUploaded)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsUploaded).toInt()
          }
          val _tmpIsUploaded: Boolean?
          _tmpIsUploaded = _tmp_1?.let { it != 0 }
          val _tmpLastUploadedChunkIndex: Int?
          if (_stmt.isNull(_columnIndexOfLastUploadedChunkIndex)) {
            _tmpLastUploadedChunkIndex = null
          } else {
            _tmpLastUploadedChunkIndex = _stmt.getLong(_columnIndexOfLastUploadedChunkIndex).toInt()
          }
          val _tmpContentUri: String?
          if (_stmt.isNull(_columnIndexOfContentUri)) {
            _tmpContentUri = null
          } else {
            _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
          }
          val _tmpIsDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_2 != 0
          val _tmpWidth: Int?
          if (_stmt.isNull(_columnIndexOfWidth)) {
            _tmpWidth = null
          } else {
            _tmpWidth = _stmt.getLong(_columnIndexOfWidth).toInt()
          }
          val _tmpHeight: Int?
          if (_stmt.isNull(_columnIndexOfHeight)) {
            _tmpHeight = null
          } else {
            _tmpHeight = _stmt.getLong(_columnIndexOfHeight).toInt()
          }
          val _tmpMake: String?
          if (_stmt.isNull(_columnIndexOfMake)) {
            _tmpMake = null
          } else {
            _tmpMake = _stmt.getText(_columnIndexOfMake)
          }
          val _tmpModel: String?
          if (_stmt.isNull(_columnIndexOfModel)) {
            _tmpModel = null
          } else {
            _tmpModel = _stmt.getText(_columnIndexOfModel)
          }
          val _tmpDateTaken: String?
          if (_stmt.isNull(_columnIndexOfDateTaken)) {
            _tmpDateTaken = null
          } else {
            _tmpDateTaken = _stmt.getText(_columnIndexOfDateTaken)
          }
          val _tmpGpsLatitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLatitude)) {
            _tmpGpsLatitude = null
          } else {
            _tmpGpsLatitude = _stmt.getDouble(_columnIndexOfGpsLatitude)
          }
          val _tmpGpsLongitude: Double?
          if (_stmt.isNull(_columnIndexOfGpsLongitude)) {
            _tmpGpsLongitude = null
          } else {
            _tmpGpsLongitude = _stmt.getDouble(_columnIndexOfGpsLongitude)
          }
          val _tmpLocation: String?
          if (_stmt.isNull(_columnIndexOfLocation)) {
            _tmpLocation = null
          } else {
            _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          }
          _item =
              UserFileEntity(_tmpId,_tmpUserID,_tmpDeviceID,_tmpName,_tmpParentPath,_tmpDevicePath,_tmpSize,_tmpType,_tmpFileType,_tmpFileFlags,_tmpS3Key,_tmpFilePath,_tmpUserBackupPath,_tmpLocalFilePath,_tmpExtension,_tmpFlag,_tmpCreationDate,_tmpFormattedCreationDate,_tmpModificationDate,_tmpFormattedModificationDate,_tmpYear,_tmpMonth,_tmpDay,_tmpSmallThumb,_tmpLargeThumb,_tmpVideoThumb,_tmpIsColdStorage,_tmpIsFavourite,_tmpIsUploaded,_tmpLastUploadedChunkIndex,_tmpContentUri,_tmpIsDeleted,_tmpWidth,_tmpHeight,_tmpMake,_tmpModel,_tmpDateTaken,_tmpGpsLatitude,_tmpGpsLongitude,_tmpLocation)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAlbumFilesWithAddedDate(
    albumId: Long,
    limit: Int,
    offset: Int,
  ): List<AlbumFileWithDate> {
    val _sql: String = """
        |
        |        SELECT uf.*, ai.addedDate
        |        FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |        ORDER BY ai.addedDate DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserID: Int = getColumnIndexOrThrow(_stmt, "userID")
        val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfParentPath: Int = getColumnIndexOrThrow(_stmt, "parentPath")
        val _columnIndexOfDevicePath: Int = getColumnIndexOrThrow(_stmt, "devicePath")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFileType: Int = getColumnIndexOrThrow(_stmt, "fileType")
        val _columnIndexOfFileFlags: Int = getColumnIndexOrThrow(_stmt, "fileFlags")
        val _columnIndexOfS3Key: Int = getColumnIndexOrThrow(_stmt, "s3Key")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfUserBackupPath: Int = getColumnIndexOrThrow(_stmt, "userBackupPath")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creationDate")
        val _columnIndexOfFormattedCreationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedCreationDate")
        val _columnIndexOfModificationDate: Int = getColumnIndexOrThrow(_stmt, "modificationDate")
        val _columnIndexOfFormattedModificationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedModificationDate")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfSmallThumb: Int = getColumnIndexOrThrow(_stmt, "smallThumb")
        val _columnIndexOfLargeThumb: Int = getColumnIndexOrThrow(_stmt, "largeThumb")
        val _columnIndexOfVideoThumb: Int = getColumnIndexOrThrow(_stmt, "videoThumb")
        val _columnIndexOfIsColdStorage: Int = getColumnIndexOrThrow(_stmt, "isColdStorage")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "isFavourite")
        val _columnIndexOfIsUploaded: Int = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _columnIndexOfLastUploadedChunkIndex: Int = getColumnIndexOrThrow(_stmt,
            "lastUploadedChunkIndex")
        val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "contentUri")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(_stmt, "addedDate")
        val _result: MutableList<AlbumFileWithDate> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumFileWithDate
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserID: Int?
          if (_stmt.isNull(_columnIndexOfUserID)) {
            _tmpUserID = null
          } else {
            _tmpUserID = _stmt.getLong(_columnIndexOfUserID).toInt()
          }
          val _tmpDeviceID: Int?
          if (_stmt.isNull(_columnIndexOfDeviceID)) {
            _tmpDeviceID = null
          } else {
            _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpParentPath: String?
          if (_stmt.isNull(_columnIndexOfParentPath)) {
            _tmpParentPath = null
          } else {
            _tmpParentPath = _stmt.getText(_columnIndexOfParentPath)
          }
          val _tmpDevicePath: String?
          if (_stmt.isNull(_columnIndexOfDevicePath)) {
            _tmpDevicePath = null
          } else {
            _tmpDevicePath = _stmt.getText(_columnIndexOfDevicePath)
          }
          val _tmpSize: Long?
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null
          } else {
            _tmpSize = _stmt.getLong(_columnIndexOfSize)
          }
          val _tmpType: Int?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          }
          val _tmpFileType: Int?
          if (_stmt.isNull(_columnIndexOfFileType)) {
            _tmpFileType = null
          } else {
            _tmpFileType = _stmt.getLong(_columnIndexOfFileType).toInt()
          }
          val _tmpFileFlags: Int?
          if (_stmt.isNull(_columnIndexOfFileFlags)) {
            _tmpFileFlags = null
          } else {
            _tmpFileFlags = _stmt.getLong(_columnIndexOfFileFlags).toInt()
          }
          val _tmpS3Key: String?
          if (_stmt.isNull(_columnIndexOfS3Key)) {
            _tmpS3Key = null
          } else {
            _tmpS3Key = _stmt.getText(_columnIndexOfS3Key)
          }
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpUserBackupPath: String?
          if (_stmt.isNull(_columnIndexOfUserBackupPath)) {
            _tmpUserBackupPath = null
          } else {
            _tmpUserBackupPath = _stmt.getText(_columnIndexOfUserBackupPath)
          }
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          val _tmpExtension: String?
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension)
          }
          val _tmpFlag: Int?
          if (_stmt.isNull(_columnIndexOfFlag)) {
            _tmpFlag = null
          } else {
            _tmpFlag = _stmt.getLong(_columnIndexOfFlag).toInt()
          }
          val _tmpCreationDate: Long?
          if (_stmt.isNull(_columnIndexOfCreationDate)) {
            _tmpCreationDate = null
          } else {
            _tmpCreationDate = _stmt.getLong(_columnIndexOfCreationDate)
          }
          val _tmpFormattedCreationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedCreationDate)) {
            _tmpFormattedCreationDate = null
          } else {
            _tmpFormattedCreationDate = _stmt.getText(_columnIndexOfFormattedCreationDate)
          }
          val _tmpModificationDate: Long?
          if (_stmt.isNull(_columnIndexOfModificationDate)) {
            _tmpModificationDate = null
          } else {
            _tmpModificationDate = _stmt.getLong(_columnIndexOfModificationDate)
          }
          val _tmpFormattedModificationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedModificationDate)) {
            _tmpFormattedModificationDate = null
          } else {
            _tmpFormattedModificationDate = _stmt.getText(_columnIndexOfFormattedModificationDate)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int?
          if (_stmt.isNull(_columnIndexOfMonth)) {
            _tmpMonth = null
          } else {
            _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          }
          val _tmpDay: Int?
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null
          } else {
            _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          }
          val _tmpSmallThumb: String?
          if (_stmt.isNull(_columnIndexOfSmallThumb)) {
            _tmpSmallThumb = null
          } else {
            _tmpSmallThumb = _stmt.getText(_columnIndexOfSmallThumb)
          }
          val _tmpLargeThumb: String?
          if (_stmt.isNull(_columnIndexOfLargeThumb)) {
            _tmpLargeThumb = null
          } else {
            _tmpLargeThumb = _stmt.getText(_columnIndexOfLargeThumb)
          }
          val _tmpVideoThumb: String?
          if (_stmt.isNull(_columnIndexOfVideoThumb)) {
            _tmpVideoThumb = null
          } else {
            _tmpVideoThumb = _stmt.getText(_columnIndexOfVideoThumb)
          }
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsColdStorage)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsColdStorage).toInt()
          }
          val _tmpIsColdStorage: Boolean?
          _tmpIsColdStorage = _tmp?.let { it != 0 }
          val _tmpIsFavourite: Int?
          if (_stmt.isNull(_columnIndexOfIsFavourite)) {
            _tmpIsFavourite = null
          } else {
            _tmpIsFavourite = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          }
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsUploaded)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsUploaded).toInt()
          }
          val _tmpIsUploaded: Boolean?
          _tmpIsUploaded = _tmp_1?.let { it != 0 }
          val _tmpLastUploadedChunkIndex: Int?
          if (_stmt.isNull(_columnIndexOfLastUploadedChunkIndex)) {
            _tmpLastUploadedChunkIndex = null
          } else {
            _tmpLastUploadedChunkIndex = _stmt.getLong(_columnIndexOfLastUploadedChunkIndex).toInt()
          }
          val _tmpContentUri: String?
          if (_stmt.isNull(_columnIndexOfContentUri)) {
            _tmpContentUri = null
          } else {
            _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
          }
          val _tmpIsDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_2 != 0
          val _tmpAddedDate: Long
          _tmpAddedDate = _stmt.getLong(_columnIndexOfAddedDate)
          _item =
              AlbumFileWithDate(_tmpId,_tmpUserID,_tmpDeviceID,_tmpName,_tmpParentPath,_tmpDevicePath,_tmpSize,_tmpType,_tmpFileType,_tmpFileFlags,_tmpS3Key,_tmpFilePath,_tmpUserBackupPath,_tmpLocalFilePath,_tmpExtension,_tmpFlag,_tmpCreationDate,_tmpFormattedCreationDate,_tmpModificationDate,_tmpFormattedModificationDate,_tmpYear,_tmpMonth,_tmpDay,_tmpSmallThumb,_tmpLargeThumb,_tmpVideoThumb,_tmpIsColdStorage,_tmpIsFavourite,_tmpIsUploaded,_tmpLastUploadedChunkIndex,_tmpContentUri,_tmpIsDeleted,_tmpAddedDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeAlbumFilesWithAddedDate(albumId: Long): Flow<List<AlbumFileWithDate>> {
    val _sql: String = """
        |
        |        SELECT uf.*, ai.addedDate
        |        FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |        ORDER BY uf.modificationDate DESC
        |    
        """.trimMargin()
    return createFlow(__db, true, arrayOf("album_items", "UserFileEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserID: Int = getColumnIndexOrThrow(_stmt, "userID")
        val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfParentPath: Int = getColumnIndexOrThrow(_stmt, "parentPath")
        val _columnIndexOfDevicePath: Int = getColumnIndexOrThrow(_stmt, "devicePath")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFileType: Int = getColumnIndexOrThrow(_stmt, "fileType")
        val _columnIndexOfFileFlags: Int = getColumnIndexOrThrow(_stmt, "fileFlags")
        val _columnIndexOfS3Key: Int = getColumnIndexOrThrow(_stmt, "s3Key")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfUserBackupPath: Int = getColumnIndexOrThrow(_stmt, "userBackupPath")
        val _columnIndexOfLocalFilePath: Int = getColumnIndexOrThrow(_stmt, "localFilePath")
        val _columnIndexOfExtension: Int = getColumnIndexOrThrow(_stmt, "extension")
        val _columnIndexOfFlag: Int = getColumnIndexOrThrow(_stmt, "flag")
        val _columnIndexOfCreationDate: Int = getColumnIndexOrThrow(_stmt, "creationDate")
        val _columnIndexOfFormattedCreationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedCreationDate")
        val _columnIndexOfModificationDate: Int = getColumnIndexOrThrow(_stmt, "modificationDate")
        val _columnIndexOfFormattedModificationDate: Int = getColumnIndexOrThrow(_stmt,
            "formattedModificationDate")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMonth: Int = getColumnIndexOrThrow(_stmt, "month")
        val _columnIndexOfDay: Int = getColumnIndexOrThrow(_stmt, "day")
        val _columnIndexOfSmallThumb: Int = getColumnIndexOrThrow(_stmt, "smallThumb")
        val _columnIndexOfLargeThumb: Int = getColumnIndexOrThrow(_stmt, "largeThumb")
        val _columnIndexOfVideoThumb: Int = getColumnIndexOrThrow(_stmt, "videoThumb")
        val _columnIndexOfIsColdStorage: Int = getColumnIndexOrThrow(_stmt, "isColdStorage")
        val _columnIndexOfIsFavourite: Int = getColumnIndexOrThrow(_stmt, "isFavourite")
        val _columnIndexOfIsUploaded: Int = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _columnIndexOfLastUploadedChunkIndex: Int = getColumnIndexOrThrow(_stmt,
            "lastUploadedChunkIndex")
        val _columnIndexOfContentUri: Int = getColumnIndexOrThrow(_stmt, "contentUri")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfAddedDate: Int = getColumnIndexOrThrow(_stmt, "addedDate")
        val _result: MutableList<AlbumFileWithDate> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumFileWithDate
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserID: Int?
          if (_stmt.isNull(_columnIndexOfUserID)) {
            _tmpUserID = null
          } else {
            _tmpUserID = _stmt.getLong(_columnIndexOfUserID).toInt()
          }
          val _tmpDeviceID: Int?
          if (_stmt.isNull(_columnIndexOfDeviceID)) {
            _tmpDeviceID = null
          } else {
            _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
          }
          val _tmpName: String?
          if (_stmt.isNull(_columnIndexOfName)) {
            _tmpName = null
          } else {
            _tmpName = _stmt.getText(_columnIndexOfName)
          }
          val _tmpParentPath: String?
          if (_stmt.isNull(_columnIndexOfParentPath)) {
            _tmpParentPath = null
          } else {
            _tmpParentPath = _stmt.getText(_columnIndexOfParentPath)
          }
          val _tmpDevicePath: String?
          if (_stmt.isNull(_columnIndexOfDevicePath)) {
            _tmpDevicePath = null
          } else {
            _tmpDevicePath = _stmt.getText(_columnIndexOfDevicePath)
          }
          val _tmpSize: Long?
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null
          } else {
            _tmpSize = _stmt.getLong(_columnIndexOfSize)
          }
          val _tmpType: Int?
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null
          } else {
            _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          }
          val _tmpFileType: Int?
          if (_stmt.isNull(_columnIndexOfFileType)) {
            _tmpFileType = null
          } else {
            _tmpFileType = _stmt.getLong(_columnIndexOfFileType).toInt()
          }
          val _tmpFileFlags: Int?
          if (_stmt.isNull(_columnIndexOfFileFlags)) {
            _tmpFileFlags = null
          } else {
            _tmpFileFlags = _stmt.getLong(_columnIndexOfFileFlags).toInt()
          }
          val _tmpS3Key: String?
          if (_stmt.isNull(_columnIndexOfS3Key)) {
            _tmpS3Key = null
          } else {
            _tmpS3Key = _stmt.getText(_columnIndexOfS3Key)
          }
          val _tmpFilePath: String?
          if (_stmt.isNull(_columnIndexOfFilePath)) {
            _tmpFilePath = null
          } else {
            _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          }
          val _tmpUserBackupPath: String?
          if (_stmt.isNull(_columnIndexOfUserBackupPath)) {
            _tmpUserBackupPath = null
          } else {
            _tmpUserBackupPath = _stmt.getText(_columnIndexOfUserBackupPath)
          }
          val _tmpLocalFilePath: String?
          if (_stmt.isNull(_columnIndexOfLocalFilePath)) {
            _tmpLocalFilePath = null
          } else {
            _tmpLocalFilePath = _stmt.getText(_columnIndexOfLocalFilePath)
          }
          val _tmpExtension: String?
          if (_stmt.isNull(_columnIndexOfExtension)) {
            _tmpExtension = null
          } else {
            _tmpExtension = _stmt.getText(_columnIndexOfExtension)
          }
          val _tmpFlag: Int?
          if (_stmt.isNull(_columnIndexOfFlag)) {
            _tmpFlag = null
          } else {
            _tmpFlag = _stmt.getLong(_columnIndexOfFlag).toInt()
          }
          val _tmpCreationDate: Long?
          if (_stmt.isNull(_columnIndexOfCreationDate)) {
            _tmpCreationDate = null
          } else {
            _tmpCreationDate = _stmt.getLong(_columnIndexOfCreationDate)
          }
          val _tmpFormattedCreationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedCreationDate)) {
            _tmpFormattedCreationDate = null
          } else {
            _tmpFormattedCreationDate = _stmt.getText(_columnIndexOfFormattedCreationDate)
          }
          val _tmpModificationDate: Long?
          if (_stmt.isNull(_columnIndexOfModificationDate)) {
            _tmpModificationDate = null
          } else {
            _tmpModificationDate = _stmt.getLong(_columnIndexOfModificationDate)
          }
          val _tmpFormattedModificationDate: String?
          if (_stmt.isNull(_columnIndexOfFormattedModificationDate)) {
            _tmpFormattedModificationDate = null
          } else {
            _tmpFormattedModificationDate = _stmt.getText(_columnIndexOfFormattedModificationDate)
          }
          val _tmpYear: Int?
          if (_stmt.isNull(_columnIndexOfYear)) {
            _tmpYear = null
          } else {
            _tmpYear = _stmt.getLong(_columnIndexOfYear).toInt()
          }
          val _tmpMonth: Int?
          if (_stmt.isNull(_columnIndexOfMonth)) {
            _tmpMonth = null
          } else {
            _tmpMonth = _stmt.getLong(_columnIndexOfMonth).toInt()
          }
          val _tmpDay: Int?
          if (_stmt.isNull(_columnIndexOfDay)) {
            _tmpDay = null
          } else {
            _tmpDay = _stmt.getLong(_columnIndexOfDay).toInt()
          }
          val _tmpSmallThumb: String?
          if (_stmt.isNull(_columnIndexOfSmallThumb)) {
            _tmpSmallThumb = null
          } else {
            _tmpSmallThumb = _stmt.getText(_columnIndexOfSmallThumb)
          }
          val _tmpLargeThumb: String?
          if (_stmt.isNull(_columnIndexOfLargeThumb)) {
            _tmpLargeThumb = null
          } else {
            _tmpLargeThumb = _stmt.getText(_columnIndexOfLargeThumb)
          }
          val _tmpVideoThumb: String?
          if (_stmt.isNull(_columnIndexOfVideoThumb)) {
            _tmpVideoThumb = null
          } else {
            _tmpVideoThumb = _stmt.getText(_columnIndexOfVideoThumb)
          }
          val _tmp: Int?
          if (_stmt.isNull(_columnIndexOfIsColdStorage)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfIsColdStorage).toInt()
          }
          val _tmpIsColdStorage: Boolean?
          _tmpIsColdStorage = _tmp?.let { it != 0 }
          val _tmpIsFavourite: Int?
          if (_stmt.isNull(_columnIndexOfIsFavourite)) {
            _tmpIsFavourite = null
          } else {
            _tmpIsFavourite = _stmt.getLong(_columnIndexOfIsFavourite).toInt()
          }
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsUploaded)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsUploaded).toInt()
          }
          val _tmpIsUploaded: Boolean?
          _tmpIsUploaded = _tmp_1?.let { it != 0 }
          val _tmpLastUploadedChunkIndex: Int?
          if (_stmt.isNull(_columnIndexOfLastUploadedChunkIndex)) {
            _tmpLastUploadedChunkIndex = null
          } else {
            _tmpLastUploadedChunkIndex = _stmt.getLong(_columnIndexOfLastUploadedChunkIndex).toInt()
          }
          val _tmpContentUri: String?
          if (_stmt.isNull(_columnIndexOfContentUri)) {
            _tmpContentUri = null
          } else {
            _tmpContentUri = _stmt.getText(_columnIndexOfContentUri)
          }
          val _tmpIsDeleted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_2 != 0
          val _tmpAddedDate: Long
          _tmpAddedDate = _stmt.getLong(_columnIndexOfAddedDate)
          _item =
              AlbumFileWithDate(_tmpId,_tmpUserID,_tmpDeviceID,_tmpName,_tmpParentPath,_tmpDevicePath,_tmpSize,_tmpType,_tmpFileType,_tmpFileFlags,_tmpS3Key,_tmpFilePath,_tmpUserBackupPath,_tmpLocalFilePath,_tmpExtension,_tmpFlag,_tmpCreationDate,_tmpFormattedCreationDate,_tmpModificationDate,_tmpFormattedModificationDate,_tmpYear,_tmpMonth,_tmpDay,_tmpSmallThumb,_tmpLargeThumb,_tmpVideoThumb,_tmpIsColdStorage,_tmpIsFavourite,_tmpIsUploaded,_tmpLastUploadedChunkIndex,_tmpContentUri,_tmpIsDeleted,_tmpAddedDate)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countFilesInAlbum(albumId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM album_items WHERE albumId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countPhotosInAlbum(albumId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.fileType = 2 AND uf.isDeleted = 0
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countVideosInAlbum(albumId: Long): Int {
    val _sql: String = """
        |
        |        SELECT COUNT(*) FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.fileType = 3 AND uf.isDeleted = 0
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalSizeInAlbum(albumId: Long): Long {
    val _sql: String = """
        |
        |        SELECT COALESCE(SUM(uf.size), 0) FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: Long
        if (_stmt.step()) {
          val _tmp: Long
          _tmp = _stmt.getLong(0)
          _result = _tmp
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAlbumStatistics(albumId: Long): AlbumStatistics {
    val _sql: String = """
        |
        |        SELECT
        |            COUNT(*) as totalCount,
        |            SUM(CASE WHEN uf.fileType = 2 THEN 1 ELSE 0 END) as photosCount,
        |            SUM(CASE WHEN uf.fileType = 3 THEN 1 ELSE 0 END) as videosCount,
        |            COALESCE(SUM(uf.size), 0) as totalSize
        |        FROM album_items ai
        |        INNER JOIN UserFileEntity uf ON ai.fileId = uf.id
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: AlbumStatistics
        if (_stmt.step()) {
          val _tmpTotalCount: Int
          _tmpTotalCount = _stmt.getLong(0).toInt()
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(1).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(2).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(3)
          _result =
              AlbumStatistics(_tmpTotalCount,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize)
        } else {
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.obrono.gcloudbackup.`data`.local.dao.AlbumStatistics>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isFileInAlbum(albumId: Long, fileId: Long): Boolean {
    val _sql: String = """
        |
        |        SELECT EXISTS(
        |            SELECT 1 FROM album_items
        |            WHERE albumId = ? AND fileId = ?
        |            LIMIT 1
        |        )
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fileId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getExistingFilesInAlbum(albumId: Long, fileIds: List<Long>): List<Long> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("""
        |
        |        SELECT fileId FROM album_items
        |        WHERE albumId = ? AND fileId IN (""".trimMargin())
    val _inputSize: Int = fileIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append("\n")
    _stringBuilder.append("    ")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        for (_item: Long in fileIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Long
          _item_1 = _stmt.getLong(0)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAlbumsContainingFile(fileId: Long): List<Long> {
    val _sql: String = "SELECT albumId FROM album_items WHERE fileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fileId)
        val _result: MutableList<Long> = mutableListOf()
        while (_stmt.step()) {
          val _item: Long
          _item = _stmt.getLong(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun countAlbumsContainingFile(fileId: Long): Int {
    val _sql: String = "SELECT COUNT(DISTINCT albumId) FROM album_items WHERE fileId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fileId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getFirstFileIdInAlbum(albumId: Long): Long? {
    val _sql: String = """
        |
        |        SELECT uf.id FROM UserFileEntity uf
        |        INNER JOIN album_items ai ON uf.id = ai.fileId
        |        WHERE ai.albumId = ? AND uf.isDeleted = 0
        |        ORDER BY
        |            CASE WHEN uf.fileType = 2 THEN 0 ELSE 1 END,
        |            ai.addedDate DESC
        |        LIMIT 1
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun removeFileFromAlbum(albumId: Long, fileId: Long): Int {
    val _sql: String = "DELETE FROM album_items WHERE albumId = ? AND fileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, fileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
      getTotalChangedRows(_connection)
    }
  }

  public override suspend fun removeFilesFromAlbum(albumId: Long, fileIds: List<Long>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM album_items WHERE albumId = ? AND fileId IN (")
    val _inputSize: Int = fileIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _argIndex = 2
        for (_item: Long in fileIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
      getTotalChangedRows(_connection)
    }
  }

  public override suspend fun clearAlbum(albumId: Long) {
    val _sql: String = "DELETE FROM album_items WHERE albumId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, albumId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun removeFileFromAllAlbums(fileId: Long) {
    val _sql: String = "DELETE FROM album_items WHERE fileId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fileId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAllAlbumItems() {
    val _sql: String = "DELETE FROM album_items"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
