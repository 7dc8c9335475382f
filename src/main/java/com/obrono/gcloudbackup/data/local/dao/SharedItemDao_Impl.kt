/*
 * Maps SharedItemEntity values to and from rows of the shared_items SQLite table through Room's
 * connection API. All writes go through a single upsert adapter or one of three DELETE statements.
 * The upsert adapter is built once in init and pairs an INSERT with an UPDATE keyed on id. Each
 * write runs in a writable transaction, while each read either returns one suspended result or a
 * Flow that re-runs its query when shared_items changes. Every bind and every read passes the
 * metadata and previewFiles columns through one shared SharedItemConverters instance, so text
 * stored in those columns must match what that converter writes and reads.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.obrono.gcloudbackup.data.local.entity.SharedItemConverters
import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import com.obrono.gcloudbackup.domain.model.SharedItemMetadata
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements SharedItemDao against the RoomDatabase passed in. No method holds a connection of its
 * own; each one borrows a connection for the length of its call through performSuspending or
 * createFlow.
 */
@Suppress("ASSIGNED_BUT_NEVER_ACCESSED_VARIABLE", "REDUNDANT_NULLABLE", "REMOVE_REDUNDANT_CALLS_OF_CONVERSION_METHOD", "UNCHECKED_CAST")
public class SharedItemDao_Impl(
  __db: RoomDatabase,
) : SharedItemDao {
  /**
   * Source of every connection this class uses; it is set once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Shared by both upsert methods. Room's upsert adapter tries the INSERT first and runs the
   * UPDATE when the insert fails on a unique or primary key conflict, so an existing id is
   * overwritten instead of raising an error.
   */
  private val __upsertAdapterOfSharedItemEntity:
      EntityUpsertAdapter<SharedItemEntity>
  /**
   * A single instance serves every bind and every read, so metadata and preview files are encoded
   * and decoded by the same converter in both directions.
   */
  private val __sharedItemConverters: SharedItemConverters = SharedItemConverters()
  init {
    this.__db = __db
    // Both adapters bind the same eleven columns in the same order. Adding a column to the entity
    // means changing both query strings and both bind methods together.
    this.__upsertAdapterOfSharedItemEntity = EntityUpsertAdapter<SharedItemEntity>(object :
        EntityInsertAdapter<SharedItemEntity>() {
      protected override fun createQuery(): String =
          "INSERT INTO `shared_items` (`id`,`userId`,`type`,`shareToken`,`isActive`,`createdAt`,`filesCount`,`accessCount`,`lastAccessedAt`,`metadata`,`previewFiles`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes start at 1 and follow the column list of the INSERT string exactly.
      protected override fun bind(statement: SQLiteStatement, entity: SharedItemEntity) {
        statement.bindLong(1, entity.id)
        // userId and type are Int in the entity and are widened to Long, because SQLite integers
        // bind as 64-bit values.
        statement.bindLong(2, entity.userId.toLong())
        statement.bindLong(3, entity.type.toLong())
        statement.bindText(4, entity.shareToken)
        // SQLite has no boolean type, so isActive is stored as 1 for true and 0 for false.
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.createdAt)
        statement.bindLong(7, entity.filesCount.toLong())
        statement.bindLong(8, entity.accessCount.toLong())
        // A missing last-access time is bound as SQL NULL rather than as text, so the reads below
        // must check isNull before calling getText.
        val _tmpLastAccessedAt: String? = entity.lastAccessedAt
        if (_tmpLastAccessedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastAccessedAt)
        }
        // The converter may return null for metadata, and that null is stored as SQL NULL. The
        // reads pass that NULL back to toMetadata as null.
        val _tmpMetadata: String? = __sharedItemConverters.fromMetadata(entity.metadata)
        if (_tmpMetadata == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpMetadata)
        }
        // fromPreviewFiles returns non-null text, so this column never receives NULL from either
        // adapter. The reads depend on that when they call getText with no NULL check.
        val _tmpPreviewFiles: String = __sharedItemConverters.fromPreviewFiles(entity.previewFiles)
        statement.bindText(11, _tmpPreviewFiles)
      }
    }, object : EntityDeleteOrUpdateAdapter<SharedItemEntity>() {
      // Sets every column, including id to its own value, on the row whose id matches. This
      // statement runs only when the INSERT hits a conflict.
      protected override fun createQuery(): String =
          "UPDATE `shared_items` SET `id` = ?,`userId` = ?,`type` = ?,`shareToken` = ?,`isActive` = ?,`createdAt` = ?,`filesCount` = ?,`accessCount` = ?,`lastAccessedAt` = ?,`metadata` = ?,`previewFiles` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SharedItemEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.userId.toLong())
        statement.bindLong(3, entity.type.toLong())
        statement.bindText(4, entity.shareToken)
        val _tmp: Int = if (entity.isActive) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindText(6, entity.createdAt)
        statement.bindLong(7, entity.filesCount.toLong())
        statement.bindLong(8, entity.accessCount.toLong())
        val _tmpLastAccessedAt: String? = entity.lastAccessedAt
        if (_tmpLastAccessedAt == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpLastAccessedAt)
        }
        val _tmpMetadata: String? = __sharedItemConverters.fromMetadata(entity.metadata)
        if (_tmpMetadata == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpMetadata)
        }
        val _tmpPreviewFiles: String = __sharedItemConverters.fromPreviewFiles(entity.previewFiles)
        statement.bindText(11, _tmpPreviewFiles)
        // The twelfth parameter fills the WHERE clause. It carries the same id as parameter 1, so
        // the row keeps its key: for example, an entity with id 42 binds 42 at both positions.
        statement.bindLong(12, entity.id)
      }
    })
  }

  /**
   * Upserts the whole list inside one writable transaction, so an exception part way through rolls
   * back the rows already written in this call. An empty list writes nothing.
   */
  public override suspend fun upsertSharedItems(items: List<SharedItemEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSharedItemEntity.upsert(_connection, items)
  }

  /**
   * Single-item form of the same upsert, also run in its own writable transaction.
   */
  public override suspend fun upsertSharedItem(item: SharedItemEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfSharedItemEntity.upsert(_connection, item)
  }

  /**
   * Emits the active items of one user, newest createdAt first. It emits again whenever a write
   * through this database invalidates shared_items. Inactive rows are filtered out by the query,
   * not deleted.
   */
  public override fun observeUserSharedItems(userId: Int): Flow<List<SharedItemEntity>> {
    // createdAt is compared as text, so newest-first order holds only while every value uses the
    // same fixed-width, most-significant-first format.
    val _sql: String = "SELECT * FROM shared_items WHERE userId = ? AND isActive = 1 ORDER BY createdAt DESC"
    // The block runs again for each emission and prepares and closes a fresh statement every time.
    return createFlow(__db, false, arrayOf("shared_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        // Columns are looked up by name because the query uses SELECT *. If a column is missing,
        // the lookup throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
        val _columnIndexOfAccessCount: Int = getColumnIndexOrThrow(_stmt, "accessCount")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt,
            "lastAccessedAt")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
        val _result: MutableList<SharedItemEntity> = mutableListOf()
        // Each step() advances one row. When no rows match, the Flow emits an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: SharedItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          // Integers are read as Long and narrowed with toInt, which keeps the low 32 bits; for
          // example, a stored 4294967297 would read as 1.
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpShareToken: String
          _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // The query admits only rows with isActive = 1, so this value is always true in this
          // method.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpFilesCount: Int
          _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
          val _tmpAccessCount: Int
          _tmpAccessCount = _stmt.getLong(_columnIndexOfAccessCount).toInt()
          // NULL has to be checked before getText, because the column is nullable and the entity
          // field takes null directly.
          val _tmpLastAccessedAt: String?
          if (_stmt.isNull(_columnIndexOfLastAccessedAt)) {
            _tmpLastAccessedAt = null
          } else {
            _tmpLastAccessedAt = _stmt.getText(_columnIndexOfLastAccessedAt)
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          // The raw text is decoded here after the NULL check; a NULL column reaches toMetadata as
          // null.
          val _tmp_1: SharedItemMetadata? = __sharedItemConverters.toMetadata(_tmpMetadata)
          val _tmpPreviewFiles: String
          // Read with getText and no NULL check, which relies on both adapters always storing text
          // in this column.
          _tmpPreviewFiles = _stmt.getText(_columnIndexOfPreviewFiles)
          val _tmp_2: List<SharedItemPreviewFile> =
              __sharedItemConverters.toPreviewFiles(_tmpPreviewFiles)
          // The constructor arguments are positional and must follow the entity's parameter order.
          // Swapping two String or Int arguments would still compile.
          _item = SharedItemEntity(_tmpId,_tmpUserId,_tmpType,_tmpShareToken,_tmpIsActive,_tmpCreatedAt,_tmpFilesCount,_tmpAccessCount,_tmpLastAccessedAt,_tmp_1,_tmp_2)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a read or a converter throws.
        _stmt.close()
      }
    }
  }

  /**
   * Works like observeUserSharedItems with one extra type filter. The two bound values fill the
   * placeholders from left to right.
   */
  public override fun observeUserSharedItemsByType(userId: Int, type: Int):
      Flow<List<SharedItemEntity>> {
    val _sql: String =
        "SELECT * FROM shared_items WHERE userId = ? AND isActive = 1 AND type = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("shared_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        // Index 2 is the type placeholder. Swapping the two binds would still compile but would
        // filter each value against the wrong column.
        _argIndex = 2
        _stmt.bindLong(_argIndex, type.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
        val _columnIndexOfAccessCount: Int = getColumnIndexOrThrow(_stmt, "accessCount")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt,
            "lastAccessedAt")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
        val _result: MutableList<SharedItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SharedItemEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpShareToken: String
          _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // The isActive = 1 filter in the query makes this value always true here as well.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpFilesCount: Int
          _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
          val _tmpAccessCount: Int
          _tmpAccessCount = _stmt.getLong(_columnIndexOfAccessCount).toInt()
          val _tmpLastAccessedAt: String?
          if (_stmt.isNull(_columnIndexOfLastAccessedAt)) {
            _tmpLastAccessedAt = null
          } else {
            _tmpLastAccessedAt = _stmt.getText(_columnIndexOfLastAccessedAt)
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmp_1: SharedItemMetadata? = __sharedItemConverters.toMetadata(_tmpMetadata)
          val _tmpPreviewFiles: String
          _tmpPreviewFiles = _stmt.getText(_columnIndexOfPreviewFiles)
          val _tmp_2: List<SharedItemPreviewFile> =
              __sharedItemConverters.toPreviewFiles(_tmpPreviewFiles)
          _item = SharedItemEntity(_tmpId,_tmpUserId,_tmpType,_tmpShareToken,_tmpIsActive,_tmpCreatedAt,_tmpFilesCount,_tmpAccessCount,_tmpLastAccessedAt,_tmp_1,_tmp_2)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts the active rows of every user, not one user. It runs on a read-only connection without
   * a transaction.
   */
  public override suspend fun getSharedItemsCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM shared_items WHERE isActive = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) always returns exactly one row, so the else branch is only a fallback. When
        // there are no active rows, the row itself holds 0.
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 holds the single COUNT value.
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

  /**
   * Returns the row with this id whether or not it is active, or null when no row has that id.
   */
  public override suspend fun getSharedItemById(itemId: Long): SharedItemEntity? {
    val _sql: String = "SELECT * FROM shared_items WHERE id = ? LIMIT 1"
    // A single SELECT runs read-only and without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, itemId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
        val _columnIndexOfAccessCount: Int = getColumnIndexOrThrow(_stmt, "accessCount")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt,
            "lastAccessedAt")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
        val _result: SharedItemEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpShareToken: String
          _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          // Any nonzero stored value reads as true. A stored 2 therefore counts as active here,
          // even though the observe queries match only 1.
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpFilesCount: Int
          _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
          val _tmpAccessCount: Int
          _tmpAccessCount = _stmt.getLong(_columnIndexOfAccessCount).toInt()
          val _tmpLastAccessedAt: String?
          if (_stmt.isNull(_columnIndexOfLastAccessedAt)) {
            _tmpLastAccessedAt = null
          } else {
            _tmpLastAccessedAt = _stmt.getText(_columnIndexOfLastAccessedAt)
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmp_1: SharedItemMetadata? = __sharedItemConverters.toMetadata(_tmpMetadata)
          val _tmpPreviewFiles: String
          _tmpPreviewFiles = _stmt.getText(_columnIndexOfPreviewFiles)
          val _tmp_2: List<SharedItemPreviewFile> =
              __sharedItemConverters.toPreviewFiles(_tmpPreviewFiles)
          _result = SharedItemEntity(_tmpId,_tmpUserId,_tmpType,_tmpShareToken,_tmpIsActive,_tmpCreatedAt,_tmpFilesCount,_tmpAccessCount,_tmpLastAccessedAt,_tmp_1,_tmp_2)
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
   * Looks up an item by share token regardless of isActive. If several rows share a token, LIMIT 1
   * with no ORDER BY returns whichever row SQLite reads first.
   */
  public override suspend fun getSharedItemByToken(token: String): SharedItemEntity? {
    val _sql: String = "SELECT * FROM shared_items WHERE shareToken = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The token is bound as a parameter, never concatenated into the SQL text.
        _stmt.bindText(_argIndex, token)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfIsActive: Int = getColumnIndexOrThrow(_stmt, "isActive")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
        val _columnIndexOfAccessCount: Int = getColumnIndexOrThrow(_stmt, "accessCount")
        val _columnIndexOfLastAccessedAt: Int = getColumnIndexOrThrow(_stmt,
            "lastAccessedAt")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
        val _result: SharedItemEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpType: Int
          _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
          val _tmpShareToken: String
          _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          val _tmpIsActive: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsActive).toInt()
          _tmpIsActive = _tmp != 0
          val _tmpCreatedAt: String
          _tmpCreatedAt = _stmt.getText(_columnIndexOfCreatedAt)
          val _tmpFilesCount: Int
          _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
          val _tmpAccessCount: Int
          _tmpAccessCount = _stmt.getLong(_columnIndexOfAccessCount).toInt()
          val _tmpLastAccessedAt: String?
          if (_stmt.isNull(_columnIndexOfLastAccessedAt)) {
            _tmpLastAccessedAt = null
          } else {
            _tmpLastAccessedAt = _stmt.getText(_columnIndexOfLastAccessedAt)
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmp_1: SharedItemMetadata? = __sharedItemConverters.toMetadata(_tmpMetadata)
          val _tmpPreviewFiles: String
          _tmpPreviewFiles = _stmt.getText(_columnIndexOfPreviewFiles)
          val _tmp_2: List<SharedItemPreviewFile> =
              __sharedItemConverters.toPreviewFiles(_tmpPreviewFiles)
          _result = SharedItemEntity(_tmpId,_tmpUserId,_tmpType,_tmpShareToken,_tmpIsActive,_tmpCreatedAt,_tmpFilesCount,_tmpAccessCount,_tmpLastAccessedAt,_tmp_1,_tmp_2)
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
   * Deletes by primary key in a writable transaction. An id that matches no row changes nothing
   * and raises no error.
   */
  public override suspend fun deleteSharedItemById(itemId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM shared_items WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, itemId)
      // A DELETE returns no rows, so a single step() runs it to completion.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of the user, active and inactive alike, unlike the observe queries, which
   * see only active rows.
   */
  public override suspend fun deleteUserSharedItems(userId: Int): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM shared_items WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, userId.toLong())
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the table. Any open observe Flow then emits an empty list, because shared_items is
   * invalidated.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM shared_items"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list, so no converters are requested from the database;
     * SharedItemConverters is constructed directly in this class.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
