/*
 * Stores and reads rows of the album_changes table through the RoomDatabase given at construction.
 * Each row holds an id, an album id, a user id, an integer action, a creation timestamp and an
 * optional list of file ids. Writes go through one insert adapter built in init, which binds an
 * entity's six fields and turns the file id list into text with a FileIdsConverter. Reads prepare
 * a query, bind arguments in placeholder order, find each column by name and rebuild entities row
 * by row, turning the text back into a list with the same converter instance. Reads run on a
 * read-only connection outside a transaction, inserts and deletes on a writable connection inside
 * one, and every prepared statement is closed in a finally block. getLatestChangeId and
 * getChangesAfterId together let a caller walk a user's changes in ascending id order from a known
 * position.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import com.obrono.gcloudbackup.data.local.entity.FileIdsConverter
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements AlbumChangeDao on the given database. Its only fields are read-only references set
 * once at construction: the database, the converter and the insert adapter.
 */
@Suppress("SUSPICIOUS_VARIABLE_ALIAS", "UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_NULLABLE", "RemoveExplicitTypeArguments")
public class AlbumChangeDao_Impl(
    __db: RoomDatabase,
) : AlbumChangeDao {
    /**
     * Assigned in init from the constructor parameter of the same name. Every insert, query, flow
     * and delete below opens its connection through it.
     */
    private val __db: RoomDatabase

    /**
     * One instance serves the insert binding and every read mapping. Text written by fromFileIds
     * in bind is read back by toFileIds in the queries, so the two must stay inverse to each
     * other.
     */
    private val __fileIdsConverter: FileIdsConverter = FileIdsConverter()

    /**
     * Built once in init and reused by insertChange and insertChanges, so the statement text and
     * binding logic live in one place.
     */
    private val __insertAdapterOfAlbumChangeEntity: EntityInsertAdapter<AlbumChangeEntity>
    init {
        this.__db = __db
        // The adapter prepares the text from createQuery and calls bind once per entity. Positions
        // 1 to 6 in bind must follow the column order listed in the INSERT.
        this.__insertAdapterOfAlbumChangeEntity = object : EntityInsertAdapter<AlbumChangeEntity>() {
            // nullif turns a bound id of 0 into NULL, so a new entity with id 0 does not take the
            // literal key 0 and the table assigns one. With OR REPLACE, an entity whose row
            // clashes on a unique key removes the old row and writes the new one instead of
            // failing.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `album_changes` (`id`,`albumId`,`userId`,`action`,`createDate`,`fileIds`) VALUES (nullif(?, 0),?,?,?,?,?)"

            protected override fun bind(statement: SQLiteStatement, entity: AlbumChangeEntity) {
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.albumId)
                // userId and action are Int in the entity but are bound as Long. The read paths
                // narrow them back with toInt.
                statement.bindLong(3, entity.userId.toLong())
                statement.bindLong(4, entity.action.toLong())
                statement.bindLong(5, entity.createDate)
                // The converter's result may be null. In that case the column gets SQL NULL, and
                // the queries later pass that null back into toFileIds.
                val _tmpfileIds: String? = __fileIdsConverter.fromFileIds(entity.fileIds)
                if (_tmpfileIds == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpfileIds)
                }
            }
        }
    }

    /**
     * Runs on a writable connection inside a transaction. Returns the row id of the inserted row,
     * which for an entity with id 0 is the key the table assigned.
     */
    public override suspend fun insertChange(change: AlbumChangeEntity): Long = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfAlbumChangeEntity.insertAndReturnId(_connection, change)
    }

    /**
     * The whole list is inserted in a single transaction, so an exception on any element undoes
     * the earlier ones. An empty list writes nothing.
     */
    public override suspend fun insertChanges(changes: List<AlbumChangeEntity>): Unit = performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfAlbumChangeEntity.insert(_connection, changes)
    }

    /**
     * Unlike the suspend queries, this returns a stream. It repeats the same user-filtered,
     * newest-first query and emits a fresh list each time the observed table changes.
     */
    public override fun getUserChangesFlow(userId: Int): Flow<List<AlbumChangeEntity>> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE userId = ?
        |        ORDER BY id DESC
        |    
        """.trimMargin()
        // The table name array tells the flow which table to watch, so any insert or delete on
        // album_changes, including other users' rows, causes a re-query. The false argument means
        // each run is not wrapped in a transaction.
        return createFlow(__db, false, arrayOf("album_changes")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // SQLite placeholders are numbered from 1. This query has just the one, for
                // userId.
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                // Column positions are looked up by name once per run, before stepping, so the
                // mapping does not depend on the order SELECT * returns. A missing column makes
                // the lookup throw.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                // Each step returning true yields one row. When no row matches, the loop never
                // runs and the result is an empty list, never null.
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    // Stored integers come back as Long and are narrowed to Int to match the
                    // entity field.
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                // As the last expression of the try block, this list is what the block returns.
                // The finally block still runs before the caller receives it.
                _result
            } finally {
                // Closing here releases the statement on every path, including when a column
                // lookup or the converter throws.
                _stmt.close()
            }
        }
    }

    /**
     * Offset pagination over one user's changes, newest first. For example, limit 20 and offset 40
     * return the 41st to 60th newest rows. A change inserted between two page loads gets the
     * highest id and shifts later pages by one, so a row can appear on two pages.
     */
    public override suspend fun getUserChangesPaginated(
        userId: Int,
        limit: Int,
        offset: Int,
    ): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE userId = ?
        |        ORDER BY id DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
        // The first flag asks for a read-only connection and the second skips a transaction. Two
        // separate calls, such as a count followed by a page, are therefore not read from one
        // snapshot.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                // The index is set to match each placeholder in turn: 1 is userId, 2 is LIMIT and
                // 3 is OFFSET.
                _argIndex = 2
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, offset.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Keyset paging in ascending id order, for reading changes newer than a known id. For example,
     * if a user has ids 4, 5, 8 and 12, then afterId 5 with limit 2 returns 8 and 12, and afterId
     * 12 returns an empty list. afterId 0 starts from the oldest change.
     */
    public override suspend fun getChangesAfterId(
        userId: Int,
        afterId: Long,
        limit: Int,
    ): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE userId = ? AND id > ?
        |        ORDER BY id ASC
        |        LIMIT ?
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                _argIndex = 2
                // afterId is already a Long, so it is bound without conversion. The strict
                // greater-than comparison excludes the row with that id itself.
                _stmt.bindLong(_argIndex, afterId)
                _argIndex = 3
                // A limit of 0 returns no rows. SQLite treats a negative LIMIT as no upper bound.
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Returns every change for one album, from any user, newest first, with no limit.
     */
    public override suspend fun getAlbumChanges(albumId: Long): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE albumId = ?
        |        ORDER BY id DESC
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // albumId is a Long and is bound as is. userId, by contrast, is always widened
                // from Int.
                _stmt.bindLong(_argIndex, albumId)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Offset pagination by album rather than by user. It has the same page arithmetic and the same
     * shift when new rows arrive between calls.
     */
    public override suspend fun getAlbumChangesPaginated(
        albumId: Long,
        limit: Int,
        offset: Int,
    ): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE albumId = ?
        |        ORDER BY id DESC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // Bind order follows the placeholders: albumId, then LIMIT, then OFFSET.
                _stmt.bindLong(_argIndex, albumId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, limit.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, offset.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Newest changes for one user whose action column equals the given Int exactly, capped by
     * limit.
     */
    public override suspend fun getChangesByAction(
        userId: Int,
        action: Int,
        limit: Int,
    ): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE userId = ? AND action = ?
        |        ORDER BY id DESC
        |        LIMIT ?
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // userId and action are both widened from Int to Long before binding.
                _stmt.bindLong(_argIndex, userId.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, action.toLong())
                _argIndex = 3
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts every change row for one user. For example, a user with three rows gives 3, and a
     * user with none gives 0.
     */
    public override suspend fun countUserChanges(userId: Int): Int {
        val _sql: String = "SELECT COUNT(*) FROM album_changes WHERE userId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                val _result: Int
                // An aggregate query without GROUP BY yields one row even when nothing matches.
                // The else branch returns 0 if no row comes back.
                if (_stmt.step()) {
                    val _tmp: Int
                    // COUNT comes back as a Long and is narrowed to Int for the return type.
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
     * Same counting as countUserChanges, but across all users for one album.
     */
    public override suspend fun countAlbumChanges(albumId: Long): Int {
        val _sql: String = "SELECT COUNT(*) FROM album_changes WHERE albumId = ?"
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

    /**
     * Highest change id for the user, or 0 if the user has none. For example, ids 3, 7 and 9 give
     * 9. Passing the result to getChangesAfterId as afterId then returns only changes added after
     * this call.
     */
    public override suspend fun getLatestChangeId(userId: Int): Long {
        // MAX over no rows is NULL, and COALESCE replaces that NULL with 0, so getLong never reads
        // a NULL here.
        val _sql: String = "SELECT COALESCE(MAX(id), 0) FROM album_changes WHERE userId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                val _result: Long
                if (_stmt.step()) {
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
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
     * Largest createDate among the user's rows, or 0 if there are none. This is the largest stored
     * timestamp, not the timestamp of the highest id, if the two disagree.
     */
    public override suspend fun getLatestChangeTimestamp(userId: Int): Long {
        val _sql: String = "SELECT COALESCE(MAX(createDate), 0) FROM album_changes WHERE userId = ?"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                val _result: Long
                if (_stmt.step()) {
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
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
     * Returns the same rows as getUserChangesPaginated with offset 0. It is a one-shot read of the
     * newest limit changes.
     */
    public override suspend fun getRecentChanges(userId: Int, limit: Int): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE userId = ?
        |        ORDER BY id DESC
        |        LIMIT ?
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                _argIndex = 2
                _stmt.bindLong(_argIndex, limit.toLong())
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * BETWEEN is inclusive at both ends. For example, start 100 and end 200 match createDate 100,
     * 150 and 200. If startDate is greater than endDate, nothing matches. Results are ordered by
     * id, not by createDate.
     */
    public override suspend fun getChangesInDateRange(
        userId: Int,
        startDate: Long,
        endDate: Long,
    ): List<AlbumChangeEntity> {
        val _sql: String = """
        |
        |        SELECT * FROM album_changes
        |        WHERE userId = ?
        |        AND createDate BETWEEN ? AND ?
        |        ORDER BY id DESC
        |    
        """.trimMargin()
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                _argIndex = 2
                // startDate fills the lower bound at position 2 and endDate the upper bound at
                // position 3. Swapping them returns an empty list.
                _stmt.bindLong(_argIndex, startDate)
                _argIndex = 3
                _stmt.bindLong(_argIndex, endDate)
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfAlbumId: Int = getColumnIndexOrThrow(_stmt, "albumId")
                val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
                val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
                val _columnIndexOfCreateDate: Int = getColumnIndexOrThrow(_stmt, "createDate")
                val _columnIndexOfFileIds: Int = getColumnIndexOrThrow(_stmt, "fileIds")
                val _result: MutableList<AlbumChangeEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: AlbumChangeEntity
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpAlbumId: Long
                    _tmpAlbumId = _stmt.getLong(_columnIndexOfAlbumId)
                    val _tmpUserId: Int
                    _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
                    val _tmpAction: Int
                    _tmpAction = _stmt.getLong(_columnIndexOfAction).toInt()
                    val _tmpCreateDate: Long
                    _tmpCreateDate = _stmt.getLong(_columnIndexOfCreateDate)
                    val _tmpFileIds: String?
                    if (_stmt.isNull(_columnIndexOfFileIds)) {
                        _tmpFileIds = null
                    } else {
                        _tmpFileIds = _stmt.getText(_columnIndexOfFileIds)
                    }
                    val _tmpFileIds_1: List<Long>?
                    _tmpFileIds_1 = __fileIdsConverter.toFileIds(_tmpFileIds) as List<Long>?
                    _item = AlbumChangeEntity(_tmpId, _tmpAlbumId, _tmpUserId, _tmpAction, _tmpCreateDate, _tmpFileIds_1)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * EXISTS stops at the first matching row and yields 1 or 0, so this is cheaper than counting
     * when only presence matters.
     */
    public override suspend fun hasChanges(userId: Int): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM album_changes WHERE userId = ? LIMIT 1)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, userId.toLong())
                val _result: Boolean
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    // Any non-zero value from EXISTS means at least one row matched.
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
     * Removes rows with createDate strictly below the bound, for all users, and returns how many
     * went. For example, with createDate values 5, 10 and 15 and a bound of 10, only the row at 5
     * is deleted and the method returns 1.
     */
    public override suspend fun deleteChangesBeforeTimestamp(beforeTimestamp: Long): Int {
        val _sql: String = "DELETE FROM album_changes WHERE createDate < ?"
        // Runs on a writable connection inside a transaction, like every other write in this
        // class.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindLong(_argIndex, beforeTimestamp)
                _stmt.step()
                // The changed-row count is read on the same connection right after the DELETE
                // steps. It therefore reports this statement's deletions and is the value the
                // method returns.
                getTotalChangedRows(_connection)
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes every change for one album, from any user. Unlike deleteChangesBeforeTimestamp, it
     * does not report how many rows were removed.
     */
    public override suspend fun deleteAlbumChanges(albumId: Long): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM album_changes WHERE albumId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, albumId)
            // A single step runs the DELETE to completion. No rows are returned.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Removes all of one user's changes, so afterwards getLatestChangeId and
     * getLatestChangeTimestamp return 0 for that user and hasChanges returns false.
     */
    public override suspend fun deleteUserChanges(userId: Int): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM album_changes WHERE userId = ?"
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
     * Empties the whole table for every user within one transaction. An active getUserChangesFlow
     * is invalidated and re-emits, for its user, an empty list.
     */
    public override suspend fun deleteAllChanges(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM album_changes"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Class-level helper with no link to any instance.
     */
    public companion object {
        /**
         * The empty list means the database does not have to supply converters for this class.
         * FileIdsConverter is constructed directly in a field.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
