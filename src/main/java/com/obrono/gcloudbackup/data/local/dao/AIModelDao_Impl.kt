/*
 * Maps rows of the ai_models table to AIModelEntity objects and back for the AIModelDao interface,
 * using Room's connection helpers. Writes run through performSuspending on a writer connection
 * inside a transaction, reads run on read-only connections, and getAllModelsFlow re-runs its query
 * whenever ai_models is invalidated. Each query method prepares one statement, binds parameters by
 * 1-based index, reads the rows, and closes the statement in a finally block; read methods resolve
 * column indexes by name first. Enum columns are stored as their constant names through four
 * private mapping functions, and the literals 'READY' and 'OUTDATED' in several queries depend on
 * those names.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obrono.gcloudbackup.data.local.entity.AIModelEntity
import com.obrono.gcloudbackup.data.local.entity.AIModelStatus
import com.obrono.gcloudbackup.data.local.entity.AIModelType
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements AIModelDao against one RoomDatabase. It holds no mutable state beyond the database
 * reference and two adapters created once per instance. Each call borrows its own connection
 * through Room and prepares its own statement.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier")
public class AIModelDao_Impl(
  __db: RoomDatabase,
) : AIModelDao {
  /**
   * The database that every call goes through. It is assigned once in init from the constructor
   * parameter of the same name, which this field shadows.
   */
  private val __db: RoomDatabase

  init {
    // Properties and init blocks run in declaration order, so this assignment happens before the
    // adapters below are created. The adapters do not read __db; they receive a connection on each
    // call.
    this.__db = __db
  }

  /**
   * Writes a whole entity as one row. With INSERT OR REPLACE, if the new row clashes with an
   * existing one on a primary-key or unique constraint, the old row is deleted and the new one
   * inserted, so insertModel also works as an upsert. Any field the entity leaves null overwrites
   * the stored value with NULL.
   */
  private val __insertAdapterOfAIModelEntity: EntityInsertAdapter<AIModelEntity> = object :
      EntityInsertAdapter<AIModelEntity>() {
    // The column list sets the placeholder numbers 1 to 15 used in bind below. Adding a column
    // means adding it here, adding a ?, and shifting every later index in bind.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `ai_models` (`modelId`,`modelType`,`name`,`version`,`localPath`,`status`,`downloadUrl`,`fileSize`,`checksum`,`downloadProgress`,`lastCheckTimestamp`,`downloadedAt`,`errorMessage`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds the entity's fields in the column order of the query. Non-null fields are bound
    // directly. The six nullable ones (localPath, downloadUrl, fileSize, checksum, downloadedAt,
    // errorMessage) branch to bindNull, so the column stores SQL NULL.
    protected override fun bind(statement: SQLiteStatement, entity: AIModelEntity) {
      // Int fields are widened to Long because the statement binds integers as 64-bit values. The
      // read paths narrow them back with toInt().
      statement.bindLong(1, entity.modelId.toLong())
      // Enums are stored as their constant names. For example, AIModelType.ONNX_FACE_DETECTION is
      // stored as the text ONNX_FACE_DETECTION, and the string-to-enum functions reverse this on
      // read.
      statement.bindText(2, __AIModelType_enumToString(entity.modelType))
      statement.bindText(3, entity.name)
      statement.bindLong(4, entity.version.toLong())
      val _tmpLocalPath: String? = entity.localPath
      if (_tmpLocalPath == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpLocalPath)
      }
      // Status is bound as text as well. Queries elsewhere in this class compare it against
      // literal strings, so its stored form matters beyond this adapter.
      statement.bindText(6, __AIModelStatus_enumToString(entity.status))
      val _tmpDownloadUrl: String? = entity.downloadUrl
      if (_tmpDownloadUrl == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpDownloadUrl)
      }
      val _tmpFileSize: Long? = entity.fileSize
      if (_tmpFileSize == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpFileSize)
      }
      val _tmpChecksum: String? = entity.checksum
      if (_tmpChecksum == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpChecksum)
      }
      // downloadProgress is stored as given. Nothing here limits it to 0..100, so a caller passing
      // 150 stores 150.
      statement.bindLong(10, entity.downloadProgress.toLong())
      // lastCheckTimestamp, createdAt and updatedAt are non-null Longs, so they bind without a
      // null branch.
      statement.bindLong(11, entity.lastCheckTimestamp)
      val _tmpDownloadedAt: Long? = entity.downloadedAt
      if (_tmpDownloadedAt == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpDownloadedAt)
      }
      val _tmpErrorMessage: String? = entity.errorMessage
      if (_tmpErrorMessage == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpErrorMessage)
      }
      statement.bindLong(14, entity.createdAt)
      statement.bindLong(15, entity.updatedAt)
    }
  }

  /**
   * Overwrites every column of the row whose modelId matches the entity's own modelId. UPDATE OR
   * ABORT makes a constraint violation fail the statement with an error instead of replacing rows.
   * If no row has that modelId, nothing changes and no error is raised.
   */
  private val __updateAdapterOfAIModelEntity: EntityDeleteOrUpdateAdapter<AIModelEntity> = object :
      EntityDeleteOrUpdateAdapter<AIModelEntity>() {
    // Has sixteen placeholders. The first fifteen follow the insert column order, and the
    // sixteenth is the WHERE key.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `ai_models` SET `modelId` = ?,`modelType` = ?,`name` = ?,`version` = ?,`localPath` = ?,`status` = ?,`downloadUrl` = ?,`fileSize` = ?,`checksum` = ?,`downloadProgress` = ?,`lastCheckTimestamp` = ?,`downloadedAt` = ?,`errorMessage` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `modelId` = ?"

    // Uses the same field bindings as the insert adapter at positions 1 to 15. A column change
    // must therefore be made in both adapters and in every read mapping below.
    protected override fun bind(statement: SQLiteStatement, entity: AIModelEntity) {
      statement.bindLong(1, entity.modelId.toLong())
      statement.bindText(2, __AIModelType_enumToString(entity.modelType))
      statement.bindText(3, entity.name)
      statement.bindLong(4, entity.version.toLong())
      val _tmpLocalPath: String? = entity.localPath
      if (_tmpLocalPath == null) {
        statement.bindNull(5)
      } else {
        statement.bindText(5, _tmpLocalPath)
      }
      statement.bindText(6, __AIModelStatus_enumToString(entity.status))
      val _tmpDownloadUrl: String? = entity.downloadUrl
      if (_tmpDownloadUrl == null) {
        statement.bindNull(7)
      } else {
        statement.bindText(7, _tmpDownloadUrl)
      }
      val _tmpFileSize: Long? = entity.fileSize
      if (_tmpFileSize == null) {
        statement.bindNull(8)
      } else {
        statement.bindLong(8, _tmpFileSize)
      }
      val _tmpChecksum: String? = entity.checksum
      if (_tmpChecksum == null) {
        statement.bindNull(9)
      } else {
        statement.bindText(9, _tmpChecksum)
      }
      statement.bindLong(10, entity.downloadProgress.toLong())
      statement.bindLong(11, entity.lastCheckTimestamp)
      val _tmpDownloadedAt: Long? = entity.downloadedAt
      if (_tmpDownloadedAt == null) {
        statement.bindNull(12)
      } else {
        statement.bindLong(12, _tmpDownloadedAt)
      }
      val _tmpErrorMessage: String? = entity.errorMessage
      if (_tmpErrorMessage == null) {
        statement.bindNull(13)
      } else {
        statement.bindText(13, _tmpErrorMessage)
      }
      statement.bindLong(14, entity.createdAt)
      statement.bindLong(15, entity.updatedAt)
      // The key is bound a second time for the WHERE clause. Both values come from the same field,
      // so the SET of modelId always writes back the value the row was matched on.
      statement.bindLong(16, entity.modelId.toLong())
    }
  }

  /**
   * Runs the insert on a writer connection inside a transaction (false = not read-only, true = in
   * a transaction). The delete and insert of a REPLACE therefore commit together.
   */
  public override suspend fun insertModel(model: AIModelEntity) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfAIModelEntity.insert(_connection, model)
    }
  }

  /**
   * Inserts every entity of the list in one transaction. If one row fails, the exception leaves
   * the transaction uncommitted and none of the list is kept. An empty list writes nothing.
   */
  public override suspend fun insertModels(models: List<AIModelEntity>) {
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfAIModelEntity.insert(_connection, models)
    }
  }

  /**
   * Returns nothing, so callers cannot tell whether a row with the entity's modelId existed. The
   * changed-row count from handle is discarded.
   */
  public override suspend fun updateModel(model: AIModelEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfAIModelEntity.handle(_connection, model)
    }
  }

  /**
   * Looks a model up by key on a read-only connection without a transaction (true, false). Returns
   * null when the query yields no row; otherwise maps the row into an entity.
   */
  public override suspend fun getModelById(modelId: Int): AIModelEntity? {
    val _sql: String = "SELECT * FROM ai_models WHERE modelId = ?"
    // The last expression of the block, _result, becomes the return value of performSuspending and
    // so of this method.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameter indexes are 1-based. modelId is widened for binding, so id 7 binds as 7L.
        _stmt.bindLong(_argIndex, modelId.toLong())
        // Column positions are looked up by name after preparing, so SELECT * still reads the
        // right field if the table's column order differs from the entity's. A missing column
        // throws instead of reading the wrong field.
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AIModelEntity?
        if (_stmt.step()) {
          val _tmpModelId: Int
          // Integer columns come back as Long and are narrowed with toInt(), which keeps only the
          // low 32 bits. A stored 4294967297 would read as 1.
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          // Throws IllegalArgumentException if the stored text is not one of the known type names.
          // That aborts the whole read, and the finally block still closes the statement.
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // Constructor arguments are positional and must follow the entity's parameter order.
          // They are listed here in the same order as the table's columns.
          _result = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same mapping as getModelById but matches on name. Nothing in this query requires
   * names to be unique. Without ORDER BY, the row taken from several matches is whichever SQLite
   * steps to first.
   */
  public override suspend fun getModelByName(name: String): AIModelEntity? {
    val _sql: String = "SELECT * FROM ai_models WHERE name = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The name is bound as a parameter, not spliced into the SQL, so quotes or other special
        // characters in it are compared literally.
        _stmt.bindText(_argIndex, name)
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AIModelEntity?
        if (_stmt.step()) {
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every row of the given type as a list, or an empty list when there are none.
   */
  public override suspend fun getModelsByType(type: AIModelType): List<AIModelEntity> {
    val _sql: String = "SELECT * FROM ai_models WHERE modelType = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The type parameter is converted with the same function used for writing, so the WHERE
        // clause compares the same stored name.
        _stmt.bindText(_argIndex, __AIModelType_enumToString(type))
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // The list is filled row by row while step() returns true. Its order is the order in which
        // SQLite yields rows, which this query does not determine.
        val _result: MutableList<AIModelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AIModelEntity
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          // A new _item is built for each row. The getters read only the current row, so values
          // must be copied out before the next step().
          _item = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first row matching both type and status, or null. If several rows share that type
   * and status, which one is returned is not determined by the query.
   */
  public override suspend fun getModelByTypeAndStatus(type: AIModelType, status: AIModelStatus):
      AIModelEntity? {
    val _sql: String = "SELECT * FROM ai_models WHERE modelType = ? AND status = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __AIModelType_enumToString(type))
        // _argIndex is reassigned rather than incremented. Each value is the position of its ? in
        // the SQL, so type goes to 1 and status to 2.
        _argIndex = 2
        _stmt.bindText(_argIndex, __AIModelStatus_enumToString(status))
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AIModelEntity?
        if (_stmt.step()) {
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all rows in one status. For example, passing DOWNLOADING binds the text DOWNLOADING and
   * returns every row stored with that text. Returns an empty list when none match.
   */
  public override suspend fun getModelsByStatus(status: AIModelStatus): List<AIModelEntity> {
    val _sql: String = "SELECT * FROM ai_models WHERE status = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __AIModelStatus_enumToString(status))
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AIModelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AIModelEntity
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a Flow that runs the query when collected and again each time Room reports a change to
   * ai_models, emitting the full list each time. The false argument runs the query outside a
   * transaction. The table array is what invalidation tracking watches, so it must name every
   * table the SQL reads.
   */
  public override fun getAllModelsFlow(): Flow<List<AIModelEntity>> {
    val _sql: String = "SELECT * FROM ai_models"
    return createFlow(__db, false, arrayOf("ai_models")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        // A new list is built for each emission, so a list already handed to a collector is never
        // changed by a later run.
        val _result: MutableList<AIModelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AIModelEntity
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Filters on the literal 'READY', which must equal what __AIModelStatus_enumToString writes for
   * AIModelStatus.READY. If that mapping changed without this SQL changing too, the method would
   * return an empty list.
   */
  public override suspend fun getReadyModels(): List<AIModelEntity> {
    val _sql: String = "SELECT * FROM ai_models WHERE status = 'READY'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<AIModelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AIModelEntity
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _item = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 lets SQLite stop after the first READY row of the type. With several such rows, which
   * one comes back is not determined, since there is no ORDER BY. Returns null when the type has
   * no READY row.
   */
  public override suspend fun getReadyModelByType(type: AIModelType): AIModelEntity? {
    val _sql: String = "SELECT * FROM ai_models WHERE modelType = ? AND status = 'READY' LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __AIModelType_enumToString(type))
        val _columnIndexOfModelId: Int = getColumnIndexOrThrow(_stmt, "modelId")
        val _columnIndexOfModelType: Int = getColumnIndexOrThrow(_stmt, "modelType")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfVersion: Int = getColumnIndexOrThrow(_stmt, "version")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDownloadUrl: Int = getColumnIndexOrThrow(_stmt, "downloadUrl")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfChecksum: Int = getColumnIndexOrThrow(_stmt, "checksum")
        val _columnIndexOfDownloadProgress: Int = getColumnIndexOrThrow(_stmt, "downloadProgress")
        val _columnIndexOfLastCheckTimestamp: Int = getColumnIndexOrThrow(_stmt, "lastCheckTimestamp")
        val _columnIndexOfDownloadedAt: Int = getColumnIndexOrThrow(_stmt, "downloadedAt")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: AIModelEntity?
        if (_stmt.step()) {
          val _tmpModelId: Int
          _tmpModelId = _stmt.getLong(_columnIndexOfModelId).toInt()
          val _tmpModelType: AIModelType
          _tmpModelType = __AIModelType_stringToEnum(_stmt.getText(_columnIndexOfModelType))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpVersion: Int
          _tmpVersion = _stmt.getLong(_columnIndexOfVersion).toInt()
          val _tmpLocalPath: String?
          if (_stmt.isNull(_columnIndexOfLocalPath)) {
            _tmpLocalPath = null
          } else {
            _tmpLocalPath = _stmt.getText(_columnIndexOfLocalPath)
          }
          val _tmpStatus: AIModelStatus
          _tmpStatus = __AIModelStatus_stringToEnum(_stmt.getText(_columnIndexOfStatus))
          val _tmpDownloadUrl: String?
          if (_stmt.isNull(_columnIndexOfDownloadUrl)) {
            _tmpDownloadUrl = null
          } else {
            _tmpDownloadUrl = _stmt.getText(_columnIndexOfDownloadUrl)
          }
          val _tmpFileSize: Long?
          if (_stmt.isNull(_columnIndexOfFileSize)) {
            _tmpFileSize = null
          } else {
            _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          }
          val _tmpChecksum: String?
          if (_stmt.isNull(_columnIndexOfChecksum)) {
            _tmpChecksum = null
          } else {
            _tmpChecksum = _stmt.getText(_columnIndexOfChecksum)
          }
          val _tmpDownloadProgress: Int
          _tmpDownloadProgress = _stmt.getLong(_columnIndexOfDownloadProgress).toInt()
          val _tmpLastCheckTimestamp: Long
          _tmpLastCheckTimestamp = _stmt.getLong(_columnIndexOfLastCheckTimestamp)
          val _tmpDownloadedAt: Long?
          if (_stmt.isNull(_columnIndexOfDownloadedAt)) {
            _tmpDownloadedAt = null
          } else {
            _tmpDownloadedAt = _stmt.getLong(_columnIndexOfDownloadedAt)
          }
          val _tmpErrorMessage: String?
          if (_stmt.isNull(_columnIndexOfErrorMessage)) {
            _tmpErrorMessage = null
          } else {
            _tmpErrorMessage = _stmt.getText(_columnIndexOfErrorMessage)
          }
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpUpdatedAt: Long
          _tmpUpdatedAt = _stmt.getLong(_columnIndexOfUpdatedAt)
          _result = AIModelEntity(_tmpModelId,_tmpModelType,_tmpName,_tmpVersion,_tmpLocalPath,_tmpStatus,_tmpDownloadUrl,_tmpFileSize,_tmpChecksum,_tmpDownloadProgress,_tmpLastCheckTimestamp,_tmpDownloadedAt,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects only version, so the single result column is read at index 0 rather than by name. Null
   * is returned both when no row has the name and when the version column is NULL, so callers
   * cannot tell those two cases apart.
   */
  public override suspend fun getVersionByName(name: String): Int? {
    val _sql: String = "SELECT version FROM ai_models WHERE name = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, name)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // toInt() narrows the stored Long, so a version outside the Int range would wrap
            // around.
            _tmp = _stmt.getLong(0).toInt()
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

  /**
   * COUNT(*) yields one row even for an empty table, giving 0. Its value is read at index 0 and
   * narrowed to Int.
   */
  public override suspend fun getModelCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM ai_models"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts only rows whose status text is exactly READY, relying on the same name mapping as
   * getReadyModels. For example, three READY rows and two FAILED rows give 3.
   */
  public override suspend fun getReadyModelCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM ai_models WHERE status = 'READY'"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          _result = _stmt.getLong(0).toInt()
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * EXISTS stops at the first matching row and yields 1 or 0. Comparing that value with zero turns
   * it into a Boolean, so only presence is checked and no rows are counted.
   */
  public override suspend fun hasReadyModelOfType(type: AIModelType): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM ai_models WHERE modelType = ? AND status = 'READY')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __AIModelType_enumToString(type))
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

  /**
   * Changes only the status and updatedAt of one row; errorMessage and progress stay as they were.
   * A modelId with no row changes nothing and raises no error. Runs on a writer connection inside
   * a transaction.
   */
  public override suspend fun updateStatus(
    modelId: Int,
    status: AIModelStatus,
    updatedAt: Long,
  ) {
    // trimMargin strips everything up to each | and drops the blank first and last lines. The
    // extra newlines and spaces left in the SQL count as whitespace to SQLite.
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET status = ?,
        |            updatedAt = ?
        |        WHERE modelId = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding follows the order of the placeholders: status, then updatedAt, then the modelId
        // of the WHERE clause.
        _stmt.bindText(_argIndex, __AIModelStatus_enumToString(status))
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, modelId.toLong())
        // A single step runs the UPDATE. The changed-row count is not read, so the method returns
        // the same way whether or not a row matched.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets status, error text and updatedAt in one statement, so the three values always change
   * together. Passing null for errorMessage clears the stored message. For example, DOWNLOADING
   * with a null message leaves the row with no message.
   */
  public override suspend fun updateStatusWithError(
    modelId: Int,
    status: AIModelStatus,
    errorMessage: String?,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET status = ?,
        |            errorMessage = ?,
        |            updatedAt = ?
        |        WHERE modelId = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, __AIModelStatus_enumToString(status))
        _argIndex = 2
        // The nullable argument needs an explicit branch because bindText takes a non-null String.
        // A null argument stores SQL NULL.
        if (errorMessage == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, errorMessage)
        }
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, modelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes progress as given, without clamping, and changes no other column except updatedAt.
   * Status stays as it was, so reaching 100 here does not make the model READY; markAsReady does
   * that.
   */
  public override suspend fun updateDownloadProgress(
    modelId: Int,
    progress: Int,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET downloadProgress = ?,
        |            updatedAt = ?
        |        WHERE modelId = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, progress.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, modelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Completes a download in one statement: status becomes READY, progress is set to 100,
   * errorMessage is cleared to NULL, and localPath and downloadedAt are stored. Only four values
   * are bound because status, progress and the cleared message are literals in the SQL.
   */
  public override suspend fun markAsReady(
    modelId: Int,
    localPath: String,
    downloadedAt: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET status = 'READY',
        |            localPath = ?,
        |            downloadedAt = ?,
        |            downloadProgress = 100,
        |            errorMessage = null,
        |            updatedAt = ?
        |        WHERE modelId = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders in order are localPath, downloadedAt, updatedAt, then modelId.
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, localPath)
        _argIndex = 2
        _stmt.bindLong(_argIndex, downloadedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, modelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores a new download URL and records timestamp in lastCheckTimestamp, separately from
   * updatedAt, so the last check time and the last write time can differ. Status and localPath are
   * left unchanged.
   */
  public override suspend fun updateDownloadUrl(
    modelId: Int,
    downloadUrl: String,
    timestamp: Long,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET downloadUrl = ?,
        |            lastCheckTimestamp = ?,
        |            updatedAt = ?
        |        WHERE modelId = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binding order is downloadUrl, timestamp, updatedAt, then modelId, which is the order of
        // the ? marks in the SQL.
        _stmt.bindText(_argIndex, downloadUrl)
        _argIndex = 2
        _stmt.bindLong(_argIndex, timestamp)
        _argIndex = 3
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 4
        _stmt.bindLong(_argIndex, modelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets fileSize and updatedAt for one row. fileSize is a non-null Long here, so this method
   * cannot clear the column to NULL; updateModel with a null fileSize can.
   */
  public override suspend fun updateFileSize(modelId: Int, fileSize: Long, updatedAt: Long) {
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET fileSize = ?,
        |            updatedAt = ?
        |        WHERE modelId = ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, fileSize)
        _argIndex = 2
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 3
        _stmt.bindLong(_argIndex, modelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Marks a row OUTDATED only when its stored version is strictly below newVersion. Stored version
   * 3 with newVersion 4 becomes OUTDATED; newVersion 3 or 2 leaves the status and updatedAt
   * unchanged. The comparison runs inside the UPDATE, so the check and the write are one
   * statement.
   */
  public override suspend fun markAsOutdatedIfOlder(
    modelId: Int,
    newVersion: Int,
    updatedAt: Long,
  ) {
    val _sql: String = """
        |
        |        UPDATE ai_models
        |        SET status = 'OUTDATED',
        |            updatedAt = ?
        |        WHERE modelId = ? AND version < ?
        |    
        """.trimMargin()
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Binding follows the SQL text, not the parameter list. updatedAt from the SET clause
        // comes first, then modelId and newVersion from the WHERE clause.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, updatedAt)
        _argIndex = 2
        _stmt.bindLong(_argIndex, modelId.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, newVersion.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes the row with this key, if there is one. No error is raised when it is absent.
   */
  public override suspend fun deleteModel(modelId: Int) {
    val _sql: String = "DELETE FROM ai_models WHERE modelId = ?"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, modelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table in one transaction. Because the write invalidates ai_models, collectors of
   * getAllModelsFlow then receive an empty list.
   */
  public override suspend fun deleteAllModels() {
    val _sql: String = "DELETE FROM ai_models"
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // There are no parameters to bind; one step deletes every row.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Maps each enum constant to its own name. The when has no else branch, so adding a constant to
   * AIModelType stops this from compiling until a branch is added, which keeps writes in step with
   * the enum.
   */
  private fun __AIModelType_enumToString(_value: AIModelType): String = when (_value) {
    AIModelType.FACE_EMBEDDING -> "FACE_EMBEDDING"
    AIModelType.ONNX_FACE_DETECTION -> "ONNX_FACE_DETECTION"
    AIModelType.ONNX_FACE_EMBEDDING -> "ONNX_FACE_EMBEDDING"
  }

  /**
   * Uses the same scheme for status. The texts READY and OUTDATED written here also appear as SQL
   * literals in this class, so they must stay identical.
   */
  private fun __AIModelStatus_enumToString(_value: AIModelStatus): String = when (_value) {
    AIModelStatus.NOT_DOWNLOADED -> "NOT_DOWNLOADED"
    AIModelStatus.DOWNLOADING -> "DOWNLOADING"
    AIModelStatus.READY -> "READY"
    AIModelStatus.FAILED -> "FAILED"
    AIModelStatus.OUTDATED -> "OUTDATED"
  }

  /**
   * Reverses the type mapping. Because of the else branch, a new enum constant still compiles, but
   * reading a row with its name throws IllegalArgumentException, with the unknown text in the
   * message, until a branch is added here.
   */
  private fun __AIModelType_stringToEnum(_value: String): AIModelType = when (_value) {
    "FACE_EMBEDDING" -> AIModelType.FACE_EMBEDDING
    "ONNX_FACE_EMBEDDING" -> AIModelType.ONNX_FACE_EMBEDDING
    "ONNX_FACE_DETECTION" -> AIModelType.ONNX_FACE_DETECTION
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Reverses the status mapping. Any stored text outside the five names, including a different
   * case such as ready, throws and makes the whole query fail.
   */
  private fun __AIModelStatus_stringToEnum(_value: String): AIModelStatus = when (_value) {
    "NOT_DOWNLOADED" -> AIModelStatus.NOT_DOWNLOADED
    "DOWNLOADING" -> AIModelStatus.DOWNLOADING
    "READY" -> AIModelStatus.READY
    "FAILED" -> AIModelStatus.FAILED
    "OUTDATED" -> AIModelStatus.OUTDATED
    else -> throw IllegalArgumentException("Can't convert value to enum, unknown value: " + _value)
  }

  /**
   * Lists the type converters this DAO needs from the database. The list is empty because both
   * enums are converted by the private functions above.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
