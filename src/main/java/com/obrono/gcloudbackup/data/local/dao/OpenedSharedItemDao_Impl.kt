/*
 * Stores and reads rows of the opened_shared_items table for OpenedSharedItemEntity through Room's
 * SQLite driver API. Two adapters built once in init turn an entity into bound statement
 * arguments. One inserts and silently skips conflicting rows. The other inserts and falls back to
 * an UPDATE matched on shareToken. Reads prepare a SELECT, resolve each column by name and rebuild
 * entities, passing previewFiles through the shared SharedItemConverters instance in both
 * directions. Suspend methods run their statement once through performSuspending, writes inside a
 * transaction, while the observe methods return Flows that Room reruns whenever
 * opened_shared_items changes.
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

import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import com.obrono.gcloudbackup.data.local.entity.SharedItemConverters
import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * These suppressions cover the style of the body, such as the constructor parameter __db being
 * shadowed by the field of the same name.
 */
@Suppress(
    "NAME_SHADOWING",
    "UNCHECKED_CAST",
    "LocalVariableName",
    "REDUNDANT_NULLABLE",
    "RemoveExplicitTypeArguments",
)
/**
 * Holds no mutable state: the database, the converter and both adapters are assigned once in init
 * and reused for every call.
 */
public class OpenedSharedItemDao_Impl(
    __db: RoomDatabase,
) : OpenedSharedItemDao {
    /**
     * The database passed to the constructor; every query and write below gets its connection from
     * it through performSuspending or createFlow.
     */
    private val __db: RoomDatabase

    /**
     * One converter instance turns previewFiles into text on every write and parses that text back
     * on every read, so both directions must stay in step with the stored format.
     */
    private val __sharedItemConverters: SharedItemConverters = SharedItemConverters()

    /**
     * Writes with INSERT OR IGNORE; only insertOpenedSharedItem uses it.
     */
    private val __insertAdapterOfOpenedSharedItemEntity:
        EntityInsertAdapter<OpenedSharedItemEntity>

    /**
     * Writes with insert-then-update; only upsertOpenedSharedItem uses it.
     */
    private val __upsertAdapterOfOpenedSharedItemEntity:
        EntityUpsertAdapter<OpenedSharedItemEntity>
    init {
        this.__db = __db
        // Adapters are built once here and reused, so each call only binds values to a newly
        // prepared statement.
        this.__insertAdapterOfOpenedSharedItemEntity = object :
                EntityInsertAdapter<OpenedSharedItemEntity>() {
            // OR IGNORE turns a conflicting insert into a silent no-op, so an existing row keeps
            // all its stored values. Example: inserting token A with firstOpenedAt 500 when A is
            // already stored with 100 leaves 100 in place.
            protected override fun createQuery(): String =
                "INSERT OR IGNORE INTO `opened_shared_items` (`shareToken`,`type`,`firstOpenedAt`,`ownerName`,`filesCount`,`previewFiles`,`name`) VALUES (?,?,?,?,?,?,?)"

            // Placeholders are 1-based and follow the column list in the query, so the seven binds
            // must keep the same order as the columns; adding a column means changing both.
            protected override fun bind(statement: SQLiteStatement, entity: OpenedSharedItemEntity) {
                statement.bindText(1, entity.shareToken)
                statement.bindLong(2, entity.type.toLong())
                statement.bindLong(3, entity.firstOpenedAt)
                // ownerName may be null and must then go through bindNull, since bindText takes a
                // non-null String; name at placeholder 7 is handled the same way.
                val _tmpOwnerName: String? = entity.ownerName
                if (_tmpOwnerName == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindText(4, _tmpOwnerName)
                }
                statement.bindLong(5, entity.filesCount.toLong())
                // Whatever the list holds, the column receives the converter's non-null String,
                // which the read paths depend on when they call getText without a null check.
                val _tmp: String = __sharedItemConverters.fromPreviewFiles(entity.previewFiles)
                statement.bindText(6, _tmp)
                val _tmpName: String? = entity.name
                if (_tmpName == null) {
                    statement.bindNull(7)
                } else {
                    statement.bindText(7, _tmpName)
                }
            }
        }
        // Room's upsert adapter first runs the insert below and, when the database reports a
        // uniqueness conflict, runs the UPDATE instead, so an existing row is overwritten in full.
        // Example: token A stored with firstOpenedAt 100 and upserted with 500 ends with 500,
        // whereas insertOpenedSharedItem would keep 100.
        this.__upsertAdapterOfOpenedSharedItemEntity = EntityUpsertAdapter<OpenedSharedItemEntity>(
            object : EntityInsertAdapter<OpenedSharedItemEntity>() {
                // Plain INSERT without OR IGNORE, so a conflict raises an error, which is what
                // lets the upsert adapter switch to the update.
                protected override fun createQuery(): String =
                    "INSERT INTO `opened_shared_items` (`shareToken`,`type`,`firstOpenedAt`,`ownerName`,`filesCount`,`previewFiles`,`name`) VALUES (?,?,?,?,?,?,?)"

                protected override fun bind(statement: SQLiteStatement,
                        entity: OpenedSharedItemEntity) {
                    statement.bindText(1, entity.shareToken)
                    statement.bindLong(2, entity.type.toLong())
                    statement.bindLong(3, entity.firstOpenedAt)
                    val _tmpOwnerName: String? = entity.ownerName
                    if (_tmpOwnerName == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmpOwnerName)
                    }
                    statement.bindLong(5, entity.filesCount.toLong())
                    val _tmp: String = __sharedItemConverters.fromPreviewFiles(entity.previewFiles)
                    statement.bindText(6, _tmp)
                    val _tmpName: String? = entity.name
                    if (_tmpName == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpName)
                    }
                }
            },
            object : EntityDeleteOrUpdateAdapter<OpenedSharedItemEntity>() {
                // Every column is set again, shareToken included, and the target row is found by
                // shareToken, so the update changes nothing when no row has that token.
                protected override fun createQuery(): String =
                    "UPDATE `opened_shared_items` SET `shareToken` = ?,`type` = ?,`firstOpenedAt` = ?,`ownerName` = ?,`filesCount` = ?,`previewFiles` = ?,`name` = ? WHERE `shareToken` = ?"

                protected override fun bind(statement: SQLiteStatement,
                        entity: OpenedSharedItemEntity) {
                    statement.bindText(1, entity.shareToken)
                    statement.bindLong(2, entity.type.toLong())
                    statement.bindLong(3, entity.firstOpenedAt)
                    val _tmpOwnerName: String? = entity.ownerName
                    if (_tmpOwnerName == null) {
                        statement.bindNull(4)
                    } else {
                        statement.bindText(4, _tmpOwnerName)
                    }
                    statement.bindLong(5, entity.filesCount.toLong())
                    val _tmp: String = __sharedItemConverters.fromPreviewFiles(entity.previewFiles)
                    statement.bindText(6, _tmp)
                    val _tmpName: String? = entity.name
                    if (_tmpName == null) {
                        statement.bindNull(7)
                    } else {
                        statement.bindText(7, _tmpName)
                    }
                    // Placeholder 8 is the WHERE value and reuses the entity's own shareToken, so
                    // the update only rewrites the row with that token and leaves the token itself
                    // unchanged.
                    statement.bindText(8, entity.shareToken)
                }
            }
        )
    }

    /**
     * The flags ask for a writable connection inside a transaction, so the insert either completes
     * or leaves the table unchanged.
     */
    public override suspend fun insertOpenedSharedItem(item: OpenedSharedItemEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
        __insertAdapterOfOpenedSharedItemEntity.insert(_connection, item)
    }

    /**
     * Uses the same transaction settings as the insert, so the insert attempt and any fallback
     * update happen within that one transaction.
     */
    public override suspend fun upsertOpenedSharedItem(item: OpenedSharedItemEntity): Unit =
        performSuspending(__db, false, true) { _connection ->
        __upsertAdapterOfOpenedSharedItemEntity.upsert(_connection, item)
    }

    /**
     * Returns a Flow whose query Room runs on collection and again after each write to
     * opened_shared_items, each time emitting a newly built list, newest first. Example: rows
     * opened at 100 and 200 come out as 200, then 100.
     */
    public override fun observeOpenedSharedItems(): Flow<List<OpenedSharedItemEntity>> {
        val _sql: String = "SELECT * FROM opened_shared_items ORDER BY firstOpenedAt DESC"
        // The table-name array tells Room which changes trigger a requery; a query that read
        // another table would need that table listed here as well.
        return createFlow(__db, false, arrayOf("opened_shared_items")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            // The try/finally closes the statement even when a column lookup or the converter
            // throws.
            try {
                // Columns are looked up by name in the SELECT * result, so their position in the
                // table does not matter, but a renamed or missing column makes
                // getColumnIndexOrThrow throw.
                val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfFirstOpenedAt: Int = getColumnIndexOrThrow(_stmt, "firstOpenedAt")
                val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
                val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
                val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _result: MutableList<OpenedSharedItemEntity> = mutableListOf()
                // step() advances one row and returns false after the last one, so an empty table
                // yields an empty list, not null.
                while (_stmt.step()) {
                    val _item: OpenedSharedItemEntity
                    val _tmpShareToken: String
                    _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
                    val _tmpType: Int
                    // type and filesCount are stored as SQLite integers and narrowed to Int here,
                    // matching the toLong() widening done on write.
                    _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                    val _tmpFirstOpenedAt: Long
                    _tmpFirstOpenedAt = _stmt.getLong(_columnIndexOfFirstOpenedAt)
                    // A SQL NULL maps back to a Kotlin null, which reverses the bindNull used on
                    // write; the name column below follows the same pattern.
                    val _tmpOwnerName: String?
                    if (_stmt.isNull(_columnIndexOfOwnerName)) {
                        _tmpOwnerName = null
                    } else {
                        _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
                    }
                    val _tmpFilesCount: Int
                    _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
                    val _tmpPreviewFiles: List<SharedItemPreviewFile>
                    val _tmp: String
                    // previewFiles is read as text with no null branch, because every write path
                    // binds it with bindText, and the converter rebuilds the list from that text.
                    _tmp = _stmt.getText(_columnIndexOfPreviewFiles)
                    _tmpPreviewFiles = __sharedItemConverters.toPreviewFiles(_tmp)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    // Named arguments tie each value to its constructor parameter, so the order of
                    // the constructor's parameters does not affect the mapping.
                    _item =
                            OpenedSharedItemEntity(shareToken = _tmpShareToken,
                            type = _tmpType,
                            firstOpenedAt = _tmpFirstOpenedAt,
                            ownerName = _tmpOwnerName,
                            filesCount = _tmpFilesCount,
                            previewFiles = _tmpPreviewFiles,
                            name = _tmpName)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Works like observeOpenedSharedItems but keeps only rows whose type equals the argument. The
     * Flow still requeries after any change to the table, including changes to rows of another
     * type.
     */
    public override fun observeOpenedSharedItemsByType(type: Int):
            Flow<List<OpenedSharedItemEntity>> {
        val _sql: String = "SELECT * FROM opened_shared_items WHERE type = ? ORDER BY firstOpenedAt DESC"
        return createFlow(__db, false, arrayOf("opened_shared_items")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The type filter is bound at index 1, the only placeholder in the query.
                _stmt.bindLong(_argIndex, type.toLong())
                val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfFirstOpenedAt: Int = getColumnIndexOrThrow(_stmt, "firstOpenedAt")
                val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
                val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
                val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _result: MutableList<OpenedSharedItemEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: OpenedSharedItemEntity
                    val _tmpShareToken: String
                    _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
                    val _tmpType: Int
                    _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                    val _tmpFirstOpenedAt: Long
                    _tmpFirstOpenedAt = _stmt.getLong(_columnIndexOfFirstOpenedAt)
                    val _tmpOwnerName: String?
                    if (_stmt.isNull(_columnIndexOfOwnerName)) {
                        _tmpOwnerName = null
                    } else {
                        _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
                    }
                    val _tmpFilesCount: Int
                    _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
                    val _tmpPreviewFiles: List<SharedItemPreviewFile>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfPreviewFiles)
                    _tmpPreviewFiles = __sharedItemConverters.toPreviewFiles(_tmp)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    _item =
                            OpenedSharedItemEntity(shareToken = _tmpShareToken,
                            type = _tmpType,
                            firstOpenedAt = _tmpFirstOpenedAt,
                            ownerName = _tmpOwnerName,
                            filesCount = _tmpFilesCount,
                            previewFiles = _tmpPreviewFiles,
                            name = _tmpName)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Counts rows once, using a read-only connection without a transaction (the true and false
     * flags).
     */
    public override suspend fun getOpenedSharedItemsCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM opened_shared_items"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _result: Int
                // COUNT(*) returns exactly one row even on an empty table, where its value is 0,
                // so the else branch is only a fallback.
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
     * A Flow version of the count: it emits the current number on collection and again after each
     * write to opened_shared_items. Example: 3, then 4 after a new row is inserted.
     */
    public override fun observeOpenedSharedItemsCount(): Flow<Int> {
        val _sql: String = "SELECT COUNT(*) FROM opened_shared_items"
        // Unlike getOpenedSharedItemsCount, this requery runs inside createFlow, so it repeats for
        // as long as the Flow is collected.
        return createFlow(__db, false, arrayOf("opened_shared_items")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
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
     * Returns the row for the token, or null when no row matches; LIMIT 1 ends the query after the
     * first match.
     */
    public override suspend fun getByToken(token: String): OpenedSharedItemEntity? {
        val _sql: String = "SELECT * FROM opened_shared_items WHERE shareToken = ? LIMIT 1"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                // The token is bound as a parameter rather than joined into the SQL text, so any
                // characters in it are matched literally.
                _stmt.bindText(_argIndex, token)
                val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfFirstOpenedAt: Int = getColumnIndexOrThrow(_stmt, "firstOpenedAt")
                val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
                val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
                val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _result: OpenedSharedItemEntity?
                if (_stmt.step()) {
                    val _tmpShareToken: String
                    _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
                    val _tmpType: Int
                    _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                    val _tmpFirstOpenedAt: Long
                    _tmpFirstOpenedAt = _stmt.getLong(_columnIndexOfFirstOpenedAt)
                    val _tmpOwnerName: String?
                    if (_stmt.isNull(_columnIndexOfOwnerName)) {
                        _tmpOwnerName = null
                    } else {
                        _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
                    }
                    val _tmpFilesCount: Int
                    _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
                    val _tmpPreviewFiles: List<SharedItemPreviewFile>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfPreviewFiles)
                    _tmpPreviewFiles = __sharedItemConverters.toPreviewFiles(_tmp)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    _result =
                            OpenedSharedItemEntity(shareToken = _tmpShareToken,
                            type = _tmpType,
                            firstOpenedAt = _tmpFirstOpenedAt,
                            ownerName = _tmpOwnerName,
                            filesCount = _tmpFilesCount,
                            previewFiles = _tmpPreviewFiles,
                            name = _tmpName)
                } else {
                    // No row for the token gives null rather than an exception.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Checks whether a row exists without loading it: SQLite's EXISTS yields 1 when a row with the
     * token is present and 0 otherwise.
     */
    public override suspend fun exists(token: String): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT 1 FROM opened_shared_items WHERE shareToken = ?)"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, token)
                val _result: Boolean
                if (_stmt.step()) {
                    val _tmp: Int
                    _tmp = _stmt.getLong(0).toInt()
                    // Any nonzero value counts as present; for example, 1 gives true and 0 gives
                    // false.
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
     * Reads all rows once as a list. The query has no ORDER BY, so unlike the observe methods the
     * order is whatever SQLite returns, and callers must not rely on it.
     */
    public override suspend fun getAllOpenedItems(): List<OpenedSharedItemEntity> {
        val _sql: String = "SELECT * FROM opened_shared_items"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
                val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
                val _columnIndexOfFirstOpenedAt: Int = getColumnIndexOrThrow(_stmt, "firstOpenedAt")
                val _columnIndexOfOwnerName: Int = getColumnIndexOrThrow(_stmt, "ownerName")
                val _columnIndexOfFilesCount: Int = getColumnIndexOrThrow(_stmt, "filesCount")
                val _columnIndexOfPreviewFiles: Int = getColumnIndexOrThrow(_stmt, "previewFiles")
                val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
                val _result: MutableList<OpenedSharedItemEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: OpenedSharedItemEntity
                    val _tmpShareToken: String
                    _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
                    val _tmpType: Int
                    _tmpType = _stmt.getLong(_columnIndexOfType).toInt()
                    val _tmpFirstOpenedAt: Long
                    _tmpFirstOpenedAt = _stmt.getLong(_columnIndexOfFirstOpenedAt)
                    val _tmpOwnerName: String?
                    if (_stmt.isNull(_columnIndexOfOwnerName)) {
                        _tmpOwnerName = null
                    } else {
                        _tmpOwnerName = _stmt.getText(_columnIndexOfOwnerName)
                    }
                    val _tmpFilesCount: Int
                    _tmpFilesCount = _stmt.getLong(_columnIndexOfFilesCount).toInt()
                    val _tmpPreviewFiles: List<SharedItemPreviewFile>
                    val _tmp: String
                    _tmp = _stmt.getText(_columnIndexOfPreviewFiles)
                    _tmpPreviewFiles = __sharedItemConverters.toPreviewFiles(_tmp)
                    val _tmpName: String?
                    if (_stmt.isNull(_columnIndexOfName)) {
                        _tmpName = null
                    } else {
                        _tmpName = _stmt.getText(_columnIndexOfName)
                    }
                    _item =
                            OpenedSharedItemEntity(shareToken = _tmpShareToken,
                            type = _tmpType,
                            firstOpenedAt = _tmpFirstOpenedAt,
                            ownerName = _tmpOwnerName,
                            filesCount = _tmpFilesCount,
                            previewFiles = _tmpPreviewFiles,
                            name = _tmpName)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes the row with the token inside a write transaction; a token with no row deletes
     * nothing and raises no error.
     */
    public override suspend fun deleteByToken(token: String): Unit = performSuspending(__db, false,
        true) { _connection ->
        val _sql: String = "DELETE FROM opened_shared_items WHERE shareToken = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, token)
            // A DELETE returns no result rows, so the return value of step() is ignored; the call
            // only executes the statement.
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    /**
     * Clears the whole table in one transaction; collectors of the Flows above then requery and
     * receive an empty list or a count of 0.
     */
    public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
        val _sql: String = "DELETE FROM opened_shared_items"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Empty because this class constructs SharedItemConverters itself, so the database builder
         * does not have to supply a converter instance.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
