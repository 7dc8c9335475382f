/*
 * Implements DataSelectionDao by running SQL against the data_selection table through a
 * RoomDatabase. Writes use two adapters built once in init: one for INSERT OR REPLACE and one for
 * UPDATE OR ABORT keyed on id. performSuspending runs each write in a write transaction. Reads
 * prepare a statement, look up column positions by name, map each row into a DataSelectionEntity,
 * and close the statement in a finally block. getAllDataSelections returns a Flow that re-queries
 * when the table changes, while getSelectedDataSelections blocks the calling thread.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ArrayInDataClass", "CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION",
    "REDUNDANT_PROJECTION", "REMOVAL")
public class DataSelectionDao_Impl(
  __db: RoomDatabase,
) : DataSelectionDao {
  private val __db: RoomDatabase

  /**
   * Bind positions 1 to 4 follow the column list in its INSERT statement, so the two must stay in
   * the same order.
   */
  private val __insertAdapterOfDataSelectionEntity: EntityInsertAdapter<DataSelectionEntity>

  /**
   * Its bind fills five slots: four SET values, plus the id again for the WHERE clause.
   */
  private val __updateAdapterOfDataSelectionEntity: EntityDeleteOrUpdateAdapter<DataSelectionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfDataSelectionEntity = object : EntityInsertAdapter<DataSelectionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `data_selection` (`id`,`folderType`,`isSelected`,`onlyFromCamera`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: DataSelectionEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.folderType)
        // The Int flag is stored as-is, so whatever number the entity holds, such as 2, reaches
        // the column unchanged.
        statement.bindLong(3, entity.isSelected.toLong())
        // A null onlyFromCamera becomes SQL NULL rather than 0, so reads can tell "unset" apart
        // from an explicit 0.
        val _tmpOnlyFromCamera: Int? = entity.onlyFromCamera
        if (_tmpOnlyFromCamera == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpOnlyFromCamera.toLong())
        }
      }
    }
    this.__updateAdapterOfDataSelectionEntity = object :
        EntityDeleteOrUpdateAdapter<DataSelectionEntity>() {
      // OR ABORT makes a constraint violation abort this statement and raise an error instead of
      // replacing rows.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `data_selection` SET `id` = ?,`folderType` = ?,`isSelected` = ?,`onlyFromCamera` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DataSelectionEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.folderType)
        statement.bindLong(3, entity.isSelected.toLong())
        val _tmpOnlyFromCamera: Int? = entity.onlyFromCamera
        if (_tmpOnlyFromCamera == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpOnlyFromCamera.toLong())
        }
        // The WHERE id comes from the same entity as the SET id, so the id column is rewritten
        // with its own value and the row never changes identity.
        statement.bindLong(5, entity.id.toLong())
      }
    }
  }

  /**
   * The false/true arguments request a writable connection inside a transaction.
   */
  public override suspend fun insertDataSelection(dataSelection: DataSelectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDataSelectionEntity.insert(_connection, dataSelection)
  }

  /**
   * The list is inserted within one transaction, so a failure partway rolls back the rows already
   * written in this call.
   */
  public override suspend fun insertAllDataSelections(dataSelections: List<DataSelectionEntity>):
      Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDataSelectionEntity.insert(_connection, dataSelections)
  }

  /**
   * Any affected-row count from handle is discarded, so updating a missing id returns normally.
   */
  public override suspend fun updateDataSelection(dataSelection: DataSelectionEntity): Unit =
      performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDataSelectionEntity.handle(_connection, dataSelection)
  }

  public override fun getAllDataSelections(): Flow<List<DataSelectionEntity>> {
    val _sql: String = "SELECT * FROM data_selection"
    // The "data_selection" table name is what the Flow watches; writes to that table trigger a
    // fresh run of this block.
    return createFlow(__db, false, arrayOf("data_selection")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name, not by position, so SELECT * keeps working if column order
        // changes; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFolderType: Int = getColumnIndexOrThrow(_stmt, "folderType")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _columnIndexOfOnlyFromCamera: Int = getColumnIndexOrThrow(_stmt, "onlyFromCamera")
        val _result: MutableList<DataSelectionEntity> = mutableListOf()
        // Each step() advances one row and returns false after the last, so an empty table yields
        // an empty list rather than null.
        while (_stmt.step()) {
          val _item: DataSelectionEntity
          val _tmpId: Int
          // toInt keeps only the low 32 bits, so an id above Int.MAX_VALUE stored in the column
          // would come back altered.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpFolderType: String
          _tmpFolderType = _stmt.getText(_columnIndexOfFolderType)
          val _tmpIsSelected: Int
          _tmpIsSelected = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          val _tmpOnlyFromCamera: Int?
          if (_stmt.isNull(_columnIndexOfOnlyFromCamera)) {
            _tmpOnlyFromCamera = null
          } else {
            // The isNull check just above is required because getLong on a NULL column gives 0,
            // which would turn "unset" into 0.
            _tmpOnlyFromCamera = _stmt.getLong(_columnIndexOfOnlyFromCamera).toInt()
          }
          _item = DataSelectionEntity(_tmpId,_tmpFolderType,_tmpIsSelected,_tmpOnlyFromCamera)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or mapping step
        // throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getDataSelectionById(id: Int): DataSelectionEntity? {
    val _sql: String = "SELECT * FROM data_selection WHERE id = ?"
    // The true/false arguments ask for a read-only connection without a transaction.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFolderType: Int = getColumnIndexOrThrow(_stmt, "folderType")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _columnIndexOfOnlyFromCamera: Int = getColumnIndexOrThrow(_stmt, "onlyFromCamera")
        val _result: DataSelectionEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpFolderType: String
          _tmpFolderType = _stmt.getText(_columnIndexOfFolderType)
          val _tmpIsSelected: Int
          _tmpIsSelected = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          val _tmpOnlyFromCamera: Int?
          if (_stmt.isNull(_columnIndexOfOnlyFromCamera)) {
            _tmpOnlyFromCamera = null
          } else {
            _tmpOnlyFromCamera = _stmt.getLong(_columnIndexOfOnlyFromCamera).toInt()
          }
          _result =
              DataSelectionEntity(_tmpId,_tmpFolderType,_tmpIsSelected,_tmpOnlyFromCamera)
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
   * With no ORDER BY, if several rows share a folderType, the one returned is whichever SQLite
   * steps to first.
   */
  public override suspend fun getDataSelectionByFolderType(folderType: String):
      DataSelectionEntity? {
    val _sql: String = "SELECT * FROM data_selection WHERE folderType = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The folder type is bound as a parameter, not spliced into the SQL, so any characters in
        // it are matched literally.
        _stmt.bindText(_argIndex, folderType)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFolderType: Int = getColumnIndexOrThrow(_stmt, "folderType")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _columnIndexOfOnlyFromCamera: Int = getColumnIndexOrThrow(_stmt, "onlyFromCamera")
        val _result: DataSelectionEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpFolderType: String
          _tmpFolderType = _stmt.getText(_columnIndexOfFolderType)
          val _tmpIsSelected: Int
          _tmpIsSelected = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          val _tmpOnlyFromCamera: Int?
          if (_stmt.isNull(_columnIndexOfOnlyFromCamera)) {
            _tmpOnlyFromCamera = null
          } else {
            _tmpOnlyFromCamera = _stmt.getLong(_columnIndexOfOnlyFromCamera).toInt()
          }
          _result =
              DataSelectionEntity(_tmpId,_tmpFolderType,_tmpIsSelected,_tmpOnlyFromCamera)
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
   * Only rows whose flag is exactly 1 match; a row holding 2 or -1 is left out even though it is
   * nonzero.
   */
  public override fun getSelectedDataSelections(): List<DataSelectionEntity> {
    val _sql: String = "SELECT * FROM data_selection WHERE isSelected = 1"
    // performBlocking runs the query on the caller's thread and waits for the result, unlike the
    // suspending reads above.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFolderType: Int = getColumnIndexOrThrow(_stmt, "folderType")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _columnIndexOfOnlyFromCamera: Int = getColumnIndexOrThrow(_stmt, "onlyFromCamera")
        val _result: MutableList<DataSelectionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: DataSelectionEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpFolderType: String
          _tmpFolderType = _stmt.getText(_columnIndexOfFolderType)
          val _tmpIsSelected: Int
          _tmpIsSelected = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          val _tmpOnlyFromCamera: Int?
          if (_stmt.isNull(_columnIndexOfOnlyFromCamera)) {
            _tmpOnlyFromCamera = null
          } else {
            _tmpOnlyFromCamera = _stmt.getLong(_columnIndexOfOnlyFromCamera).toInt()
          }
          _item = DataSelectionEntity(_tmpId,_tmpFolderType,_tmpIsSelected,_tmpOnlyFromCamera)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteDataSelection(id: Int): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _sql: String = "DELETE FROM data_selection WHERE id = ?"
    // use closes the statement after step, including when step throws.
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, id.toLong())
      // A single step executes the DELETE; matching zero rows is not an error.
      _stmt.step()
    }
  }

  public override suspend fun deleteAllDataSelections(): Unit = performSuspending(__db, false, true)
      { _connection ->
    val _sql: String = "DELETE FROM data_selection"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection
      ->
    val _sql: String = "DELETE FROM data_selection"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to Int, Int? or String without a type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
