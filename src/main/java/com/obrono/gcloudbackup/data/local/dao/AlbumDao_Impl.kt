/*
 * Reads and writes rows of the SQLite `albums` table for `AlbumDao` through Room, converting each
 * row to and from `AlbumEntity`. Writes run through `performSuspending` on a writable connection
 * inside a transaction. Reads use a read-only connection with no transaction. The three `Flow`
 * methods re-run their query each time Room reports a change to `albums`. Whole-entity writes use
 * adapters built once in `init` that bind fifteen columns in a fixed order, while each query
 * prepares its own statement, reads columns and closes the statement before returning.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Holds one `RoomDatabase` and two adapters that are built once and shared by the whole-entity
 * writes. Every other method prepares a new statement on each call and closes it before returning,
 * so no statement is shared between calls. The suppressions only silence warnings about casts and
 * shadowed names inside the lambdas and have no effect at run time.
 */
@Suppress("UNCHECKED_CAST", "NAME_SHADOWING")
public class AlbumDao_Impl(
  private val __db: RoomDatabase,
) : AlbumDao {
  /**
   * Insert-or-update helper used by `insertAlbum` and `insertAlbums`. It runs the `INSERT` below
   * first, and when the row's key already exists it runs the `UPDATE` given to it as
   * `updateAdapter`.
   */
  private val __upsertAdapterOfAlbumEntity: EntityUpsertAdapter<AlbumEntity>

  /**
   * Plain update used only by `updateAlbum`. It matches rows on `id`, and its SQL differs from the
   * upsert's update half only by the `OR ABORT` clause.
   */
  private val __updateAdapterOfAlbumEntity: EntityDeleteOrUpdateAdapter<AlbumEntity>

  /**
   * Both adapter fields are vals with no initialiser, so they must be assigned here before any DAO
   * method can use them.
   */
  init {
    // Pairs an insert adapter with an update adapter so that a key conflict on insert turns into
    // an update of the existing row instead of an error reaching the caller.
    this.__upsertAdapterOfAlbumEntity = EntityUpsertAdapter<AlbumEntity>(
        entityInsertAdapter = object : EntityInsertAdapter<AlbumEntity>() {
          // Plain `INSERT` with SQLite's default conflict handling, so an existing `id` makes the
          // statement fail; the upsert adapter catches that failure and switches to its update
          // path. The column order in this string fixes the parameter numbers 1 to 15 used in
          // `bind` below.
          protected override fun createQuery(): String =
              "INSERT INTO `albums` (`id`,`userId`,`deviceId`,`name`,`description`,`coverFileId`,`photosCount`,`videosCount`,`totalSize`,`createdDate`,`lastModifiedDate`,`isShared`,`shareToken`,`shareCreatedAt`,`lastItemsMarker`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

          // Binds the fifteen parameters in the order of the column list above. Moving a column in
          // the SQL without renumbering here would write values into the wrong columns without any
          // error.
          protected override fun bind(statement: SQLiteStatement, entity: AlbumEntity) {
            statement.bindLong(1, entity.id)
            // `userId` is an `Int` widened to `Long`, because SQLite integer parameters are bound
            // as 64-bit values; widening never loses information.
            statement.bindLong(2, entity.userId.toLong())
            val _tmpDeviceId: Int? = entity.deviceId
            // Nullable fields are bound as SQL `NULL` rather than a sentinel number, so the reads
            // below can restore `null` by checking `isNull` first.
            if (_tmpDeviceId == null) {
              statement.bindNull(3)
            } else {
              statement.bindLong(3, _tmpDeviceId.toLong())
            }
            // `name` is non-nullable in the entity, so it is bound directly as text with no null
            // branch.
            statement.bindText(4, entity.name)
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
              statement.bindNull(5)
            } else {
              statement.bindText(5, _tmpDescription)
            }
            val _tmpCoverFileId: Long? = entity.coverFileId
            if (_tmpCoverFileId == null) {
              statement.bindNull(6)
            } else {
              statement.bindLong(6, _tmpCoverFileId)
            }
            // The two counts are `Int` fields widened to `Long`. `totalSize` and both dates are
            // already `Long` and are bound unchanged.
            statement.bindLong(7, entity.photosCount.toLong())
            statement.bindLong(8, entity.videosCount.toLong())
            statement.bindLong(9, entity.totalSize)
            statement.bindLong(10, entity.createdDate)
            statement.bindLong(11, entity.lastModifiedDate)
            // Booleans are stored as integers, with `true` written as 1 and `false` as 0.
            // `getAlbumByShareToken` and `getSharedAlbumsFlow` filter on `isShared = 1`, which
            // matches this encoding of `true`.
            val _tmp: Int = if (entity.isShared) 1 else 0
            statement.bindLong(12, _tmp.toLong())
            val _tmpShareToken: String? = entity.shareToken
            if (_tmpShareToken == null) {
              statement.bindNull(13)
            } else {
              statement.bindText(13, _tmpShareToken)
            }
            // `shareCreatedAt` stays `NULL` when absent. That affects the ordering in
            // `getSharedAlbumsFlow`, where SQLite treats `NULL` as smaller than any number.
            val _tmpShareCreatedAt: Long? = entity.shareCreatedAt
            if (_tmpShareCreatedAt == null) {
              statement.bindNull(14)
            } else {
              statement.bindLong(14, _tmpShareCreatedAt)
            }
            val _tmpLastItemsMarker: String? = entity.lastItemsMarker
            if (_tmpLastItemsMarker == null) {
              statement.bindNull(15)
            } else {
              statement.bindText(15, _tmpLastItemsMarker)
            }
          }
        },
        updateAdapter = object : EntityDeleteOrUpdateAdapter<AlbumEntity>() {
          // Update half of the upsert. It rewrites every column, including `id`, with the entity's
          // values and finds the row by that same `id`, which is bound again as parameter 16.
          protected override fun createQuery(): String =
              "UPDATE `albums` SET `id` = ?,`userId` = ?,`deviceId` = ?,`name` = ?,`description` = ?,`coverFileId` = ?,`photosCount` = ?,`videosCount` = ?,`totalSize` = ?,`createdDate` = ?,`lastModifiedDate` = ?,`isShared` = ?,`shareToken` = ?,`shareCreatedAt` = ?,`lastItemsMarker` = ? WHERE `id` = ?"

          // Uses the same fifteen bindings, in the same order, as the insert adapter, plus one
          // extra binding for the key in the `WHERE` clause.
          protected override fun bind(statement: SQLiteStatement, entity: AlbumEntity) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.userId.toLong())
            val _tmpDeviceId: Int? = entity.deviceId
            if (_tmpDeviceId == null) {
              statement.bindNull(3)
            } else {
              statement.bindLong(3, _tmpDeviceId.toLong())
            }
            statement.bindText(4, entity.name)
            val _tmpDescription: String? = entity.description
            if (_tmpDescription == null) {
              statement.bindNull(5)
            } else {
              statement.bindText(5, _tmpDescription)
            }
            val _tmpCoverFileId: Long? = entity.coverFileId
            if (_tmpCoverFileId == null) {
              statement.bindNull(6)
            } else {
              statement.bindLong(6, _tmpCoverFileId)
            }
            statement.bindLong(7, entity.photosCount.toLong())
            statement.bindLong(8, entity.videosCount.toLong())
            statement.bindLong(9, entity.totalSize)
            statement.bindLong(10, entity.createdDate)
            statement.bindLong(11, entity.lastModifiedDate)
            val _tmp: Int = if (entity.isShared) 1 else 0
            statement.bindLong(12, _tmp.toLong())
            val _tmpShareToken: String? = entity.shareToken
            if (_tmpShareToken == null) {
              statement.bindNull(13)
            } else {
              statement.bindText(13, _tmpShareToken)
            }
            val _tmpShareCreatedAt: Long? = entity.shareCreatedAt
            if (_tmpShareCreatedAt == null) {
              statement.bindNull(14)
            } else {
              statement.bindLong(14, _tmpShareCreatedAt)
            }
            val _tmpLastItemsMarker: String? = entity.lastItemsMarker
            if (_tmpLastItemsMarker == null) {
              statement.bindNull(15)
            } else {
              statement.bindText(15, _tmpLastItemsMarker)
            }
            // Parameter 16 feeds `WHERE id = ?`. It equals parameter 1, so the matched row keeps
            // its key. For example, an entity with id 42 binds 42 at both positions and rewrites
            // row 42 in place.
            statement.bindLong(16, entity.id)
          }
        }
    )
    // `UPDATE OR ABORT` stops the statement and raises an error on a constraint violation. Since
    // `updateAlbum` runs this inside a transaction, the error propagates out of that call.
    this.__updateAdapterOfAlbumEntity = object : EntityDeleteOrUpdateAdapter<AlbumEntity>() {
      // The column list must stay in step with `bind` below, just as in the two upsert adapters.
      // All three `bind` bodies repeat the same mapping independently.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `albums` SET `id` = ?,`userId` = ?,`deviceId` = ?,`name` = ?,`description` = ?,`coverFileId` = ?,`photosCount` = ?,`videosCount` = ?,`totalSize` = ?,`createdDate` = ?,`lastModifiedDate` = ?,`isShared` = ?,`shareToken` = ?,`shareCreatedAt` = ?,`lastItemsMarker` = ? WHERE `id` = ?"

      // The binding mirrors the upsert adapters field for field. A new entity column has to be
      // added to all three queries and all three `bind` bodies.
      protected override fun bind(statement: SQLiteStatement, entity: AlbumEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.userId.toLong())
        val _tmpDeviceId: Int? = entity.deviceId
        if (_tmpDeviceId == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpDeviceId.toLong())
        }
        statement.bindText(4, entity.name)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDescription)
        }
        val _tmpCoverFileId: Long? = entity.coverFileId
        if (_tmpCoverFileId == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpCoverFileId)
        }
        statement.bindLong(7, entity.photosCount.toLong())
        statement.bindLong(8, entity.videosCount.toLong())
        statement.bindLong(9, entity.totalSize)
        statement.bindLong(10, entity.createdDate)
        statement.bindLong(11, entity.lastModifiedDate)
        val _tmp: Int = if (entity.isShared) 1 else 0
        statement.bindLong(12, _tmp.toLong())
        val _tmpShareToken: String? = entity.shareToken
        if (_tmpShareToken == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpShareToken)
        }
        val _tmpShareCreatedAt: Long? = entity.shareCreatedAt
        if (_tmpShareCreatedAt == null) {
          statement.bindNull(14)
        } else {
          statement.bindLong(14, _tmpShareCreatedAt)
        }
        val _tmpLastItemsMarker: String? = entity.lastItemsMarker
        if (_tmpLastItemsMarker == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpLastItemsMarker)
        }
        // The key for `WHERE id = ?`. An entity whose `id` matches no row updates nothing and
        // raises no error, so `updateAlbum` cannot add a missing album.
        statement.bindLong(16, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction, which is what the `false, true` arguments
   * select. The returned `Long` comes from the upsert adapter; on a fresh insert it is the row id
   * SQLite reports for the new row.
   */
  public override suspend fun insertAlbum(album: AlbumEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __upsertAdapterOfAlbumEntity.upsertAndReturnId(_connection, album)
    _result
  }

  /**
   * Upserts the whole list in one transaction. If any item fails, the exception propagates and the
   * batch is not committed. An empty list runs no statement.
   */
  public override suspend fun insertAlbums(albums: List<AlbumEntity>): Unit = performSuspending(__db,
      false, true) { _connection ->
    __upsertAdapterOfAlbumEntity.upsert(_connection, albums)
  }

  /**
   * Delegates to the `OR ABORT` update adapter inside a write transaction. The row count that
   * `handle` returns is discarded, so the caller cannot tell whether any row matched.
   */
  public override suspend fun updateAlbum(album: AlbumEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfAlbumEntity.handle(_connection, album)
  }

  /**
   * Runs on a read-only connection without a transaction, which is what the `true, false`
   * arguments select. `LIMIT 1` keeps at most one row, so the result is that row or `null`.
   */
  public override suspend fun getAlbumById(albumId: Long): AlbumEntity? {
    val _sql: String = "SELECT * FROM albums WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The statement is prepared fresh on every call, so the id is bound each time before
        // `step` runs the query.
        _stmt.bindLong(1, albumId)
        // Column indexes are looked up by name, so the position of columns in `SELECT *` does not
        // matter. If a column is missing from the result, the lookup throws before any row is
        // read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        // `step()` returns false when no row matches, and that case yields `null` instead of
        // throwing.
        val _result: AlbumEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          // Int columns are read as `Long` and narrowed with `toInt()`, which keeps only the low
          // 32 bits; a stored 4294967297 would read back as 1. Values written from `Int` fields
          // always fit, so they round-trip unchanged.
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          // Each nullable column is checked with `isNull` before it is read. Without that check, a
          // `NULL` integer would come back as 0 and a stored "no device" would look like device 0.
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          // Any non-zero integer reads as `true`. A stored 2 would therefore load as shared,
          // although the queries that filter on `isShared = 1` would skip that row.
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          // The arguments are positional, so their order must match the parameter order of
          // `AlbumEntity`'s constructor. Swapping two values of the same type, such as the two
          // dates, would still compile.
          _result =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
        } else {
          _result = null
        }
        _result
      } finally {
        // The `finally` block closes the statement even when a getter or the column lookup throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns a `Flow` built by Room's `createFlow`. The block runs when the flow is collected and
   * again after each committed change to `albums`, emitting the current album, or `null` once it
   * is deleted. The `false` argument runs the query outside a transaction.
   */
  public override fun getAlbumByIdFlow(albumId: Long): Flow<AlbumEntity?> {
    val _sql: String = "SELECT * FROM albums WHERE id = ? LIMIT 1"
    // `arrayOf("albums")` is the set of tables whose changes re-trigger the query. Writes to any
    // other table do not cause a new emission.
    return createFlow(__db, false, arrayOf("albums")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Every re-run prepares, binds and closes its own statement, so the query is repeated in
        // full each time.
        _stmt.bindLong(1, albumId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: AlbumEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _result =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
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
   * Emits the user's full album list, sorted by name with SQLite's `NOCASE` collation, which folds
   * only ASCII letters. The list is re-sent after every change to `albums`, and it is empty when
   * the user has none.
   */
  public override fun getUserAlbumsFlow(userId: Int): Flow<List<AlbumEntity>> {
    // `trimMargin` strips everything up to each `|` marker. The remaining newlines and spaces are
    // whitespace that SQLite ignores.
    val _sql: String = """
        |
        |        SELECT * FROM albums
        |        WHERE userId = ?
        |        ORDER BY name COLLATE NOCASE ASC
        |    
        """.trimMargin()
    return createFlow(__db, false, arrayOf("albums")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        // Rows are appended in the order SQLite returns them, so the list keeps the `ORDER BY`
        // order.
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _item =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one page of the same name-sorted list as `getUserAlbumsFlow`. For example, `limit` 20
   * and `offset` 40 return the 41st to 60th albums. An offset past the end gives an empty list,
   * and in SQLite a negative `LIMIT` means no upper bound.
   */
  public override suspend fun getUserAlbumsPaginated(
    userId: Int,
    limit: Int,
    offset: Int,
  ): List<AlbumEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM albums
        |        WHERE userId = ?
        |        ORDER BY name COLLATE NOCASE ASC
        |        LIMIT ? OFFSET ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Parameters are numbered from 1 in the order the `?` marks appear in the SQL: `userId`,
        // then `LIMIT`, then `OFFSET`.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 3
        _stmt.bindLong(_argIndex, offset.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _item =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns albums created strictly after `afterDate`, newest first. For example, with `afterDate`
   * 1000, an album created at 1000 is left out and one created at 1001 is included.
   */
  public override suspend fun getUserAlbumsAfterDate(userId: Int, afterDate: Long):
      List<AlbumEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM albums
        |        WHERE userId = ? AND createdDate > ?
        |        ORDER BY createdDate DESC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        _argIndex = 2
        // `afterDate` is bound unchanged as a `Long`, so it must use the same unit as the stored
        // `createdDate` values for the comparison to mean anything.
        _stmt.bindLong(_argIndex, afterDate)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _item =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * `COUNT(*)` without `GROUP BY` always produces exactly one row, holding 0 when the user has no
   * albums. The `else` branch yields the same 0 if `step` finds no row.
   */
  public override suspend fun countUserAlbums(userId: Int): Int {
    val _sql: String = "SELECT COUNT(*) FROM albums WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userId.toLong())
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The result has a single unnamed column, so it is read by position 0 instead of by
          // name.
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
   * Requires both a matching token and `isShared = 1`. An album whose sharing was switched off but
   * which still holds the token is therefore not returned. When several rows match, `LIMIT 1`
   * returns only one of them.
   */
  public override suspend fun getAlbumByShareToken(shareToken: String): AlbumEntity? {
    val _sql: String = "SELECT * FROM albums WHERE shareToken = ? AND isShared = 1 LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The token is bound as a parameter rather than spliced into the SQL, so any characters in
        // it are compared literally.
        _stmt.bindText(1, shareToken)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: AlbumEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _result =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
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
   * `EXISTS` produces a single row holding 1 or 0, and the inner `LIMIT 1` lets SQLite stop at the
   * first hit. For example, if album 7 is present the value reads as 1 and the method returns
   * `true`.
   */
  public override suspend fun albumExists(albumId: Long): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM albums WHERE id = ? LIMIT 1)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, albumId)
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
   * Joins `album_items` to find albums that contain the file, newest first. Albums with no
   * matching `album_items` row are left out. An album that lists the same file twice appears
   * twice, because the query has no `DISTINCT`.
   */
  public override suspend fun getAlbumsContainingFile(fileId: Long): List<AlbumEntity> {
    // `a.*` limits the result to album columns, so the name lookups below find `id` and the others
    // without clashing with join-table columns.
    val _sql: String = """
        |
        |        SELECT a.* FROM albums a
        |        INNER JOIN album_items ai ON a.id = ai.albumId
        |        WHERE ai.fileId = ?
        |        ORDER BY a.createdDate DESC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, fileId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _item =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches when the lowercased name contains the lowercased query anywhere. For example, "Trip"
   * matches "Summer trip". An empty query gives the pattern `'%%'`, which matches every album of
   * the user. A `%` or `_` typed in the query is not escaped, so it acts as a `LIKE` wildcard.
   */
  public override suspend fun searchAlbumsByName(
    userId: Int,
    query: String,
    limit: Int,
  ): List<AlbumEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM albums
        |        WHERE userId = ? AND LOWER(name) LIKE '%' || LOWER(?) || '%'
        |        ORDER BY createdDate DESC
        |        LIMIT ?
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId.toLong())
        _argIndex = 2
        // The query text is bound as parameter 2, and the `%` wrapping is added in SQL. This means
        // the text never becomes part of the statement itself.
        _stmt.bindText(_argIndex, query)
        _argIndex = 3
        // Caps the result after sorting by `createdDate`, so only the newest `limit` matches are
        // returned.
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _item =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the user's shared albums, most recently shared first. SQLite sorts `NULL` as the
   * smallest value, so with `DESC` any shared album whose `shareCreatedAt` is `NULL` comes last.
   */
  public override fun getSharedAlbumsFlow(userId: Int): Flow<List<AlbumEntity>> {
    val _sql: String = """
        |
        |        SELECT * FROM albums
        |        WHERE userId = ? AND isShared = 1
        |        ORDER BY shareCreatedAt DESC
        |    
        """.trimMargin()
    // Like the other flows, this one watches only `albums`. Toggling sharing through
    // `updateAlbumSharing` therefore triggers a fresh list.
    return createFlow(__db, false, arrayOf("albums")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDeviceId: Int = getColumnIndexOrThrow(_stmt, "deviceId")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfCoverFileId: Int = getColumnIndexOrThrow(_stmt, "coverFileId")
        val _columnIndexOfPhotosCount: Int = getColumnIndexOrThrow(_stmt, "photosCount")
        val _columnIndexOfVideosCount: Int = getColumnIndexOrThrow(_stmt, "videosCount")
        val _columnIndexOfTotalSize: Int = getColumnIndexOrThrow(_stmt, "totalSize")
        val _columnIndexOfCreatedDate: Int = getColumnIndexOrThrow(_stmt, "createdDate")
        val _columnIndexOfLastModifiedDate: Int = getColumnIndexOrThrow(_stmt, "lastModifiedDate")
        val _columnIndexOfIsShared: Int = getColumnIndexOrThrow(_stmt, "isShared")
        val _columnIndexOfShareToken: Int = getColumnIndexOrThrow(_stmt, "shareToken")
        val _columnIndexOfShareCreatedAt: Int = getColumnIndexOrThrow(_stmt, "shareCreatedAt")
        val _columnIndexOfLastItemsMarker: Int = getColumnIndexOrThrow(_stmt, "lastItemsMarker")
        val _result: MutableList<AlbumEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: AlbumEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Int
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId).toInt()
          val _tmpDeviceId: Int?
          if (_stmt.isNull(_columnIndexOfDeviceId)) {
            _tmpDeviceId = null
          } else {
            _tmpDeviceId = _stmt.getLong(_columnIndexOfDeviceId).toInt()
          }
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpCoverFileId: Long?
          if (_stmt.isNull(_columnIndexOfCoverFileId)) {
            _tmpCoverFileId = null
          } else {
            _tmpCoverFileId = _stmt.getLong(_columnIndexOfCoverFileId)
          }
          val _tmpPhotosCount: Int
          _tmpPhotosCount = _stmt.getLong(_columnIndexOfPhotosCount).toInt()
          val _tmpVideosCount: Int
          _tmpVideosCount = _stmt.getLong(_columnIndexOfVideosCount).toInt()
          val _tmpTotalSize: Long
          _tmpTotalSize = _stmt.getLong(_columnIndexOfTotalSize)
          val _tmpCreatedDate: Long
          _tmpCreatedDate = _stmt.getLong(_columnIndexOfCreatedDate)
          val _tmpLastModifiedDate: Long
          _tmpLastModifiedDate = _stmt.getLong(_columnIndexOfLastModifiedDate)
          val _tmpIsShared: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsShared).toInt()
          _tmpIsShared = _tmp != 0
          val _tmpShareToken: String?
          if (_stmt.isNull(_columnIndexOfShareToken)) {
            _tmpShareToken = null
          } else {
            _tmpShareToken = _stmt.getText(_columnIndexOfShareToken)
          }
          val _tmpShareCreatedAt: Long?
          if (_stmt.isNull(_columnIndexOfShareCreatedAt)) {
            _tmpShareCreatedAt = null
          } else {
            _tmpShareCreatedAt = _stmt.getLong(_columnIndexOfShareCreatedAt)
          }
          val _tmpLastItemsMarker: String?
          if (_stmt.isNull(_columnIndexOfLastItemsMarker)) {
            _tmpLastItemsMarker = null
          } else {
            _tmpLastItemsMarker = _stmt.getText(_columnIndexOfLastItemsMarker)
          }
          _item =
              AlbumEntity(_tmpId,_tmpUserId,_tmpDeviceId,_tmpName,_tmpDescription,_tmpCoverFileId,_tmpPhotosCount,_tmpVideosCount,_tmpTotalSize,_tmpCreatedDate,_tmpLastModifiedDate,_tmpIsShared,_tmpShareToken,_tmpShareCreatedAt,_tmpLastItemsMarker)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * `MAX(id)` over no rows yields `NULL`, and `COALESCE` turns that into 0. For example, a user
   * with albums 3 and 7 gets 7, and a user with no albums gets 0.
   */
  public override suspend fun getHighestAlbumId(userId: Int): Long {
    val _sql: String = "SELECT COALESCE(MAX(id), 0) FROM albums WHERE userId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userId.toLong())
        val _result: Long
        // The aggregate always produces one row; the `else` branch returns the same 0 as
        // `COALESCE` if it does not.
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

  /**
   * Reads only the `lastItemsMarker` column. It returns `null` both when the album does not exist
   * and when its marker is `NULL`, so the result alone cannot tell those cases apart.
   */
  public override suspend fun getAlbumItemsMarker(albumId: Long): String? {
    val _sql: String = "SELECT lastItemsMarker FROM albums WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, albumId)
        val _result: String?
        if (_stmt.step()) {
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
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
   * Removes at most the row with that id; a missing id changes nothing and raises no error. `use`
   * closes the statement whether `step` succeeds or throws. After the transaction commits, the
   * `Flow` queries above re-run.
   */
  public override suspend fun deleteAlbum(albumId: Long): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM albums WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, albumId)
      // A single `step` executes the `DELETE`. It returns no row, and the count of deleted rows is
      // not read.
      _stmt.step()
    }
  }

  /**
   * Removes every album owned by the user in one statement, inside a write transaction. A user
   * with no albums leaves the table unchanged.
   */
  public override suspend fun deleteUserAlbums(userId: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM albums WHERE userId = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindLong(1, userId.toLong())
      _stmt.step()
    }
  }

  /**
   * Deletes the user's albums whose ids are not in `keepIds`. For example, `keepIds` [5, 9] builds
   * `... NOT IN (?,?)`, binding `userId` at 1, 5 at 2 and 9 at 3. SQLite accepts an empty list, so
   * an empty `keepIds` gives `NOT IN ()`, which is true for every row and deletes all of the
   * user's albums.
   */
  public override suspend fun deleteUserAlbumsNotIn(userId: Int, keepIds: Collection<Long>): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM albums WHERE userId = ? AND id NOT IN (")
    // The placeholder count comes from `keepIds.size`, and the loop below binds one value per
    // element starting at index 2. The two agree only if the collection does not change in
    // between.
    val _inputSize: Int = keepIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, userId.toLong())
      _argIndex = 2
      // Values are bound in the collection's iteration order. Order does not matter for `NOT IN`,
      // but the count must match the placeholders exactly.
      for (_item: Long in keepIds) {
        _stmt.bindLong(_argIndex, _item)
        _argIndex++
      }
      _stmt.step()
    }
  }

  /**
   * Deletes every album of every user in one unfiltered statement. It touches only the `albums`
   * table.
   */
  public override suspend fun deleteAllAlbums(): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM albums"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Sets the cover and `lastModifiedDate` of one album, leaving the other columns untouched. A
   * `null` `coverFileId` clears the cover. The timestamp is taken from the caller rather than a
   * clock, and a missing `albumId` updates nothing.
   */
  public override suspend fun updateAlbumCover(
    albumId: Long,
    coverFileId: Long?,
    lastModified: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE albums SET coverFileId = ?, lastModifiedDate = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // A `null` cover is bound as SQL `NULL`, so later reads return `null` rather than 0.
      if (coverFileId == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, coverFileId)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, lastModified)
      _argIndex = 3
      _stmt.bindLong(_argIndex, albumId)
      _stmt.step()
    }
  }

  /**
   * Replaces the stored counts and size with the values passed in; it does not add to them. For
   * example, passing `photosCount` 5 stores 5 whatever the previous value was. Keeping these
   * totals in step with the album's items is left to the caller.
   */
  public override suspend fun updateAlbumCounts(
    albumId: Long,
    photosCount: Int,
    videosCount: Int,
    totalSize: Long,
    lastModified: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE albums
        |        SET photosCount = ?,
        |            videosCount = ?,
        |            totalSize = ?,
        |            lastModifiedDate = ?
        |        WHERE id = ?
        |    
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, photosCount.toLong())
      _argIndex = 2
      _stmt.bindLong(_argIndex, videosCount.toLong())
      _argIndex = 3
      _stmt.bindLong(_argIndex, totalSize)
      _argIndex = 4
      _stmt.bindLong(_argIndex, lastModified)
      _argIndex = 5
      _stmt.bindLong(_argIndex, albumId)
      _stmt.step()
    }
  }

  /**
   * Writes the sharing flag, token and share time together with `lastModifiedDate`. Nothing here
   * ties them together: turning sharing off with `isShared` false still stores whatever token is
   * passed. `getAlbumByShareToken` ignores such a row because it also requires `isShared = 1`.
   */
  public override suspend fun updateAlbumSharing(
    albumId: Long,
    isShared: Boolean,
    shareToken: String?,
    shareCreatedAt: Long?,
    lastModified: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE albums
        |        SET isShared = ?,
        |            shareToken = ?,
        |            shareCreatedAt = ?,
        |            lastModifiedDate = ?
        |        WHERE id = ?
        |    
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The flag uses the same 1/0 encoding as the entity adapters, so the `isShared = 1` filters
      // match albums shared through this method as well.
      val _tmp: Int = if (isShared) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      if (shareToken == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, shareToken)
      }
      _argIndex = 3
      if (shareCreatedAt == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindLong(_argIndex, shareCreatedAt)
      }
      _argIndex = 4
      _stmt.bindLong(_argIndex, lastModified)
      _argIndex = 5
      _stmt.bindLong(_argIndex, albumId)
      _stmt.step()
    }
  }

  /**
   * Renames the album and sets or clears its description, stamping `lastModifiedDate` with the
   * caller's value. A `null` description is stored as `NULL`.
   */
  public override suspend fun updateAlbumMetadata(
    albumId: Long,
    name: String,
    description: String?,
    lastModified: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |        UPDATE albums
        |        SET name = ?,
        |            description = ?,
        |            lastModifiedDate = ?
        |        WHERE id = ?
        |    
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, name)
      _argIndex = 2
      if (description == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, description)
      }
      _argIndex = 3
      _stmt.bindLong(_argIndex, lastModified)
      _argIndex = 4
      _stmt.bindLong(_argIndex, albumId)
      _stmt.step()
    }
  }

  /**
   * Stores or clears the marker that `getAlbumItemsMarker` returns. Unlike the other partial
   * updates, it leaves `lastModifiedDate` unchanged.
   */
  public override suspend fun updateAlbumItemsMarker(albumId: Long, lastItemsMarker: String?):
      Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE albums SET lastItemsMarker = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      if (lastItemsMarker == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, lastItemsMarker)
      }
      _argIndex = 2
      _stmt.bindLong(_argIndex, albumId)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * Returns no converter classes, since every column here is handled directly through the `bind`
     * and `get` calls above as `Long`, `Int`, `Boolean` or `String`.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
