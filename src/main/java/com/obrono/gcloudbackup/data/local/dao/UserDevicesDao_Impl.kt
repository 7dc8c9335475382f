/*
 * Stores and reads device records in the SQLite table UserDeviceEntity through Room, keeping one
 * row per deviceID. Writes go through two adapters (a batch insert that replaces conflicting rows,
 * and an update keyed on deviceID) or through hand-written UPDATE and DELETE statements, each run
 * by performSuspending on a writable connection inside a transaction. Reads prepare a SELECT, look
 * up column positions by name, and rebuild each row into a UserDeviceEntity, turning stored
 * integers back into Booleans and keeping NULLs as null. The current device is the row with the
 * highest deviceID among those flagged isCurrentDevice = 1. getCurrentDeviceFlow re-runs that same
 * lookup whenever the table changes, so a write made through any method here is pushed to its
 * collectors.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class UserDevicesDao_Impl(
  __db: RoomDatabase,
) : UserDevicesDao {
  /**
   * Database that supplies connections to every query, write and flow in this class.
   */
  private val __db: RoomDatabase

  /**
   * Batch writer used by insertDeviceEntities; with INSERT OR REPLACE, an incoming row that breaks
   * a uniqueness constraint deletes the old row and takes its place instead of failing.
   */
  private val __insertAdapterOfUserDeviceEntity: EntityInsertAdapter<UserDeviceEntity>

  /**
   * Single-row writer used by updateDevice; with UPDATE OR ABORT, a constraint violation cancels
   * that statement and raises an error.
   */
  private val __updateAdapterOfUserDeviceEntity: EntityDeleteOrUpdateAdapter<UserDeviceEntity>
  init {
    this.__db = __db
    // The eight placeholders are filled by bind below in this exact column order, so adding or
    // reordering a column means changing both the SQL and every bind index together.
    this.__insertAdapterOfUserDeviceEntity = object : EntityInsertAdapter<UserDeviceEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `UserDeviceEntity` (`deviceID`,`sn`,`displayName`,`lastActionDateTime`,`isCurrentDevice`,`isBackUp`,`isSelected`,`usedSpace`) VALUES (?,?,?,?,?,?,?,?)"

      // Booleans become 1 or 0, and nullable fields become SQL NULL, so a missing value is stored
      // as unknown rather than as false or zero.
      protected override fun bind(statement: SQLiteStatement, entity: UserDeviceEntity) {
        // SQLite integers are 64-bit, so the Int id is widened to Long before binding.
        statement.bindLong(1, entity.deviceID.toLong())
        val _tmpSn: String? = entity.sn
        if (_tmpSn == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSn)
        }
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDisplayName)
        }
        val _tmpLastActionDateTime: String? = entity.lastActionDateTime
        if (_tmpLastActionDateTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLastActionDateTime)
        }
        // isCurrentDevice is non-null, so column 5 always gets 1 or 0 and never NULL.
        val _tmp: Int = if (entity.isCurrentDevice) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpIsBackUp: Boolean? = entity.isBackUp
        // Three states are kept apart: null gives NULL, true gives 1, false gives 0;
        // getCurrentDevice and getBackupDevices rely on this difference.
        val _tmp_1: Int? = if (_tmpIsBackUp == null) null else if (_tmpIsBackUp) 1 else 0
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp_1.toLong())
        }
        val _tmpIsSelected: Boolean? = entity.isSelected
        val _tmp_2: Int? = if (_tmpIsSelected == null) null else if (_tmpIsSelected) 1 else 0
        if (_tmp_2 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_2.toLong())
        }
        // usedSpace is already a Long and is bound as is, with no unit conversion.
        val _tmpUsedSpace: Long? = entity.usedSpace
        if (_tmpUsedSpace == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpUsedSpace)
        }
      }
    }
    // Same column binding as the insert adapter, plus a ninth placeholder that selects which row
    // to change.
    this.__updateAdapterOfUserDeviceEntity = object : EntityDeleteOrUpdateAdapter<UserDeviceEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `UserDeviceEntity` SET `deviceID` = ?,`sn` = ?,`displayName` = ?,`lastActionDateTime` = ?,`isCurrentDevice` = ?,`isBackUp` = ?,`isSelected` = ?,`usedSpace` = ? WHERE `deviceID` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserDeviceEntity) {
        statement.bindLong(1, entity.deviceID.toLong())
        val _tmpSn: String? = entity.sn
        if (_tmpSn == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpSn)
        }
        val _tmpDisplayName: String? = entity.displayName
        if (_tmpDisplayName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDisplayName)
        }
        val _tmpLastActionDateTime: String? = entity.lastActionDateTime
        if (_tmpLastActionDateTime == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLastActionDateTime)
        }
        val _tmp: Int = if (entity.isCurrentDevice) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpIsBackUp: Boolean? = entity.isBackUp
        val _tmp_1: Int? = if (_tmpIsBackUp == null) null else if (_tmpIsBackUp) 1 else 0
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmp_1.toLong())
        }
        val _tmpIsSelected: Boolean? = entity.isSelected
        val _tmp_2: Int? = if (_tmpIsSelected == null) null else if (_tmpIsSelected) 1 else 0
        if (_tmp_2 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_2.toLong())
        }
        val _tmpUsedSpace: Long? = entity.usedSpace
        if (_tmpUsedSpace == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpUsedSpace)
        }
        // The WHERE id is the entity's own deviceID, the same value written to index 1. The id is
        // therefore rewritten unchanged, and an entity with no matching row changes nothing
        // without raising an error.
        statement.bindLong(9, entity.deviceID.toLong())
      }
    }
  }

  /**
   * Runs writable and in a transaction, so a failure part way through the list rolls back the rows
   * already written from it; an empty list writes nothing.
   */
  public override suspend fun insertDeviceEntities(devices: List<UserDeviceEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserDeviceEntity.insert(_connection, devices)
  }

  /**
   * handle returns the number of rows changed, which is dropped here, so callers cannot tell
   * whether any row matched.
   */
  public override suspend fun updateDevice(device: UserDeviceEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfUserDeviceEntity.handle(_connection, device)
  }

  /**
   * Read-only and outside a transaction; returns every row in whatever order SQLite yields, since
   * the query has no ORDER BY.
   */
  public override suspend fun getUserDevices(): List<UserDeviceEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM UserDeviceEntity"
    // use closes the prepared statement even if reading a row throws.
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
      val _columnIndexOfSn: Int = getColumnIndexOrThrow(_stmt, "sn")
      val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
      val _columnIndexOfLastActionDateTime: Int = getColumnIndexOrThrow(_stmt, "lastActionDateTime")
      val _columnIndexOfIsCurrentDevice: Int = getColumnIndexOrThrow(_stmt, "isCurrentDevice")
      val _columnIndexOfIsBackUp: Int = getColumnIndexOrThrow(_stmt, "isBackUp")
      val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
      val _columnIndexOfUsedSpace: Int = getColumnIndexOrThrow(_stmt, "usedSpace")
      val _result: MutableList<UserDeviceEntity> = mutableListOf()
      // step moves to the next row and returns false once rows run out, so an empty table gives an
      // empty list rather than null.
      while (_stmt.step()) {
        val _item: UserDeviceEntity
        val _tmpDeviceID: Int
        // The stored 64-bit value is cut to Int, matching the Int id the adapters bind.
        _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
        val _tmpSn: String?
        if (_stmt.isNull(_columnIndexOfSn)) {
          _tmpSn = null
        } else {
          _tmpSn = _stmt.getText(_columnIndexOfSn)
        }
        val _tmpDisplayName: String?
        if (_stmt.isNull(_columnIndexOfDisplayName)) {
          _tmpDisplayName = null
        } else {
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
        }
        val _tmpLastActionDateTime: String?
        if (_stmt.isNull(_columnIndexOfLastActionDateTime)) {
          _tmpLastActionDateTime = null
        } else {
          _tmpLastActionDateTime = _stmt.getText(_columnIndexOfLastActionDateTime)
        }
        val _tmpIsCurrentDevice: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCurrentDevice).toInt()
        // Any nonzero value reads as true, so a stored 2 gives true, not only 1.
        _tmpIsCurrentDevice = _tmp != 0
        val _tmpIsBackUp: Boolean?
        val _tmp_1: Int?
        if (_stmt.isNull(_columnIndexOfIsBackUp)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBackUp).toInt()
        }
        // A NULL column stays null instead of collapsing to false, mirroring the three-state
        // binding in the adapters.
        _tmpIsBackUp = _tmp_1?.let { it != 0 }
        val _tmpIsSelected: Boolean?
        val _tmp_2: Int?
        if (_stmt.isNull(_columnIndexOfIsSelected)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSelected).toInt()
        }
        _tmpIsSelected = _tmp_2?.let { it != 0 }
        val _tmpUsedSpace: Long?
        if (_stmt.isNull(_columnIndexOfUsedSpace)) {
          _tmpUsedSpace = null
        } else {
          _tmpUsedSpace = _stmt.getLong(_columnIndexOfUsedSpace)
        }
        // Arguments are positional and must follow the constructor's parameter order, not the
        // column order of the SELECT.
        _item = UserDeviceEntity(_tmpDeviceID,_tmpSn,_tmpDisplayName,_tmpLastActionDateTime,_tmpIsCurrentDevice,_tmpIsBackUp,_tmpIsSelected,_tmpUsedSpace)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * The subquery finds the largest deviceID among current rows. For example, with current rows 3
   * and 7 it yields 7, and only row 7 is returned. With no current rows the subquery gives NULL,
   * deviceID = NULL matches nothing, and the result is null. ORDER BY isBackUp sorts NULL first,
   * then 0, then 1, and LIMIT 1 keeps one row.
   */
  public override suspend fun getCurrentDevice(): UserDeviceEntity? = performSuspending(__db, true, false) { _connection ->
    val _sql: String =
        " SELECT * FROM UserDeviceEntity WHERE isCurrentDevice = 1 AND deviceID = (SELECT MAX(deviceID) FROM UserDeviceEntity WHERE isCurrentDevice = 1) ORDER BY isBackUp LIMIT 1"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
      val _columnIndexOfSn: Int = getColumnIndexOrThrow(_stmt, "sn")
      val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
      val _columnIndexOfLastActionDateTime: Int = getColumnIndexOrThrow(_stmt, "lastActionDateTime")
      val _columnIndexOfIsCurrentDevice: Int = getColumnIndexOrThrow(_stmt, "isCurrentDevice")
      val _columnIndexOfIsBackUp: Int = getColumnIndexOrThrow(_stmt, "isBackUp")
      val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
      val _columnIndexOfUsedSpace: Int = getColumnIndexOrThrow(_stmt, "usedSpace")
      val _result: UserDeviceEntity?
      if (_stmt.step()) {
        val _tmpDeviceID: Int
        _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
        val _tmpSn: String?
        if (_stmt.isNull(_columnIndexOfSn)) {
          _tmpSn = null
        } else {
          _tmpSn = _stmt.getText(_columnIndexOfSn)
        }
        val _tmpDisplayName: String?
        if (_stmt.isNull(_columnIndexOfDisplayName)) {
          _tmpDisplayName = null
        } else {
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
        }
        val _tmpLastActionDateTime: String?
        if (_stmt.isNull(_columnIndexOfLastActionDateTime)) {
          _tmpLastActionDateTime = null
        } else {
          _tmpLastActionDateTime = _stmt.getText(_columnIndexOfLastActionDateTime)
        }
        val _tmpIsCurrentDevice: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCurrentDevice).toInt()
        _tmpIsCurrentDevice = _tmp != 0
        val _tmpIsBackUp: Boolean?
        val _tmp_1: Int?
        if (_stmt.isNull(_columnIndexOfIsBackUp)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBackUp).toInt()
        }
        _tmpIsBackUp = _tmp_1?.let { it != 0 }
        val _tmpIsSelected: Boolean?
        val _tmp_2: Int?
        if (_stmt.isNull(_columnIndexOfIsSelected)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSelected).toInt()
        }
        _tmpIsSelected = _tmp_2?.let { it != 0 }
        val _tmpUsedSpace: Long?
        if (_stmt.isNull(_columnIndexOfUsedSpace)) {
          _tmpUsedSpace = null
        } else {
          _tmpUsedSpace = _stmt.getLong(_columnIndexOfUsedSpace)
        }
        _result =
            UserDeviceEntity(_tmpDeviceID,_tmpSn,_tmpDisplayName,_tmpLastActionDateTime,_tmpIsCurrentDevice,_tmpIsBackUp,_tmpIsSelected,_tmpUsedSpace)
      } else {
        _result = null
      }
      _result
    }
  }

  /**
   * Matches only isBackUp = 1; rows holding 0 or NULL are left out, and an empty table gives an
   * empty list.
   */
  public override suspend fun getBackupDevices(): List<UserDeviceEntity> = performSuspending(__db, true, false) { _connection ->
    val _sql: String = "SELECT * FROM UserDeviceEntity WHERE isBackUp = 1"
    _connection.prepare(_sql).use { _stmt ->
      val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
      val _columnIndexOfSn: Int = getColumnIndexOrThrow(_stmt, "sn")
      val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
      val _columnIndexOfLastActionDateTime: Int = getColumnIndexOrThrow(_stmt, "lastActionDateTime")
      val _columnIndexOfIsCurrentDevice: Int = getColumnIndexOrThrow(_stmt, "isCurrentDevice")
      val _columnIndexOfIsBackUp: Int = getColumnIndexOrThrow(_stmt, "isBackUp")
      val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
      val _columnIndexOfUsedSpace: Int = getColumnIndexOrThrow(_stmt, "usedSpace")
      val _result: MutableList<UserDeviceEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: UserDeviceEntity
        val _tmpDeviceID: Int
        _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
        val _tmpSn: String?
        if (_stmt.isNull(_columnIndexOfSn)) {
          _tmpSn = null
        } else {
          _tmpSn = _stmt.getText(_columnIndexOfSn)
        }
        val _tmpDisplayName: String?
        if (_stmt.isNull(_columnIndexOfDisplayName)) {
          _tmpDisplayName = null
        } else {
          _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
        }
        val _tmpLastActionDateTime: String?
        if (_stmt.isNull(_columnIndexOfLastActionDateTime)) {
          _tmpLastActionDateTime = null
        } else {
          _tmpLastActionDateTime = _stmt.getText(_columnIndexOfLastActionDateTime)
        }
        val _tmpIsCurrentDevice: Boolean
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfIsCurrentDevice).toInt()
        _tmpIsCurrentDevice = _tmp != 0
        val _tmpIsBackUp: Boolean?
        val _tmp_1: Int?
        if (_stmt.isNull(_columnIndexOfIsBackUp)) {
          _tmp_1 = null
        } else {
          _tmp_1 = _stmt.getLong(_columnIndexOfIsBackUp).toInt()
        }
        _tmpIsBackUp = _tmp_1?.let { it != 0 }
        val _tmpIsSelected: Boolean?
        val _tmp_2: Int?
        if (_stmt.isNull(_columnIndexOfIsSelected)) {
          _tmp_2 = null
        } else {
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSelected).toInt()
        }
        _tmpIsSelected = _tmp_2?.let { it != 0 }
        val _tmpUsedSpace: Long?
        if (_stmt.isNull(_columnIndexOfUsedSpace)) {
          _tmpUsedSpace = null
        } else {
          _tmpUsedSpace = _stmt.getLong(_columnIndexOfUsedSpace)
        }
        _item = UserDeviceEntity(_tmpDeviceID,_tmpSn,_tmpDisplayName,_tmpLastActionDateTime,_tmpIsCurrentDevice,_tmpIsBackUp,_tmpIsSelected,_tmpUsedSpace)
        _result.add(_item)
      }
      _result
    }
  }

  /**
   * The SQL string is built once, and createFlow runs the block again each time Room reports the
   * table changed, emitting the new current device or null. The second argument asks for no
   * transaction around each run.
   */
  public override fun getCurrentDeviceFlow(): Flow<UserDeviceEntity?> {
    val _sql: String =
        " SELECT * FROM UserDeviceEntity WHERE isCurrentDevice = 1 AND deviceID = (SELECT MAX(deviceID) FROM UserDeviceEntity WHERE isCurrentDevice = 1) ORDER BY isBackUp LIMIT 1"
    // Only writes to UserDeviceEntity trigger a new emission, because that is the sole table
    // listed here.
    return createFlow(__db, false, arrayOf("UserDeviceEntity")) { _connection ->
      _connection.prepare(_sql).use { _stmt ->
        val _columnIndexOfDeviceID: Int = getColumnIndexOrThrow(_stmt, "deviceID")
        val _columnIndexOfSn: Int = getColumnIndexOrThrow(_stmt, "sn")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfLastActionDateTime: Int = getColumnIndexOrThrow(_stmt,
            "lastActionDateTime")
        val _columnIndexOfIsCurrentDevice: Int = getColumnIndexOrThrow(_stmt, "isCurrentDevice")
        val _columnIndexOfIsBackUp: Int = getColumnIndexOrThrow(_stmt, "isBackUp")
        val _columnIndexOfIsSelected: Int = getColumnIndexOrThrow(_stmt, "isSelected")
        val _columnIndexOfUsedSpace: Int = getColumnIndexOrThrow(_stmt, "usedSpace")
        val _result: UserDeviceEntity?
        if (_stmt.step()) {
          val _tmpDeviceID: Int
          _tmpDeviceID = _stmt.getLong(_columnIndexOfDeviceID).toInt()
          val _tmpSn: String?
          if (_stmt.isNull(_columnIndexOfSn)) {
            _tmpSn = null
          } else {
            _tmpSn = _stmt.getText(_columnIndexOfSn)
          }
          val _tmpDisplayName: String?
          if (_stmt.isNull(_columnIndexOfDisplayName)) {
            _tmpDisplayName = null
          } else {
            _tmpDisplayName = _stmt.getText(_columnIndexOfDisplayName)
          }
          val _tmpLastActionDateTime: String?
          if (_stmt.isNull(_columnIndexOfLastActionDateTime)) {
            _tmpLastActionDateTime = null
          } else {
            _tmpLastActionDateTime = _stmt.getText(_columnIndexOfLastActionDateTime)
          }
          val _tmpIsCurrentDevice: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsCurrentDevice).toInt()
          _tmpIsCurrentDevice = _tmp != 0
          val _tmpIsBackUp: Boolean?
          val _tmp_1: Int?
          if (_stmt.isNull(_columnIndexOfIsBackUp)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfIsBackUp).toInt()
          }
          _tmpIsBackUp = _tmp_1?.let { it != 0 }
          val _tmpIsSelected: Boolean?
          val _tmp_2: Int?
          if (_stmt.isNull(_columnIndexOfIsSelected)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfIsSelected).toInt()
          }
          _tmpIsSelected = _tmp_2?.let { it != 0 }
          val _tmpUsedSpace: Long?
          if (_stmt.isNull(_columnIndexOfUsedSpace)) {
            _tmpUsedSpace = null
          } else {
            _tmpUsedSpace = _stmt.getLong(_columnIndexOfUsedSpace)
          }
          _result =
              UserDeviceEntity(_tmpDeviceID,_tmpSn,_tmpDisplayName,_tmpLastActionDateTime,_tmpIsCurrentDevice,_tmpIsBackUp,_tmpIsSelected,_tmpUsedSpace)
        } else {
          _result = null
        }
        _result
      }
    }
  }

  /**
   * Removes every row in one transaction; getCurrentDeviceFlow collectors then receive null.
   */
  public override suspend fun clearTable(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM UserDeviceEntity"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Runs the same statement as clearTable, so the two calls have the same effect.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM UserDeviceEntity"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Sets isBackUp only on the current device with the highest deviceID, the same row
   * getCurrentDevice picks. With no current device the subquery is NULL and nothing is updated.
   */
  public override suspend fun updateCurrentDeviceToBackup(isBackUpDevice: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String =
        "\n        UPDATE UserDeviceEntity \n        SET isBackUp = ? \n        WHERE isCurrentDevice = 1 \n          AND deviceID = (SELECT MAX(deviceID) FROM UserDeviceEntity WHERE isCurrentDevice = 1)\n    "
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The flag is stored as 1 or 0, never NULL, so after this call the row shows up in
      // getBackupDevices only when the flag was true.
      val _tmp: Int = if (isBackUpDevice) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _stmt.step()
    }
  }

  /**
   * An id with no matching row deletes nothing and raises no error.
   */
  public override suspend fun deleteDeviceById(deviceID: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM UserDeviceEntity WHERE deviceID = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // The Int id is widened to Long to bind as an SQLite integer; the same applies in
      // disconnectDevice and connectDevice.
      _stmt.bindLong(_argIndex, deviceID.toLong())
      _stmt.step()
    }
  }

  /**
   * Writes 0 rather than NULL, so the device drops out of getBackupDevices. It also sorts after
   * NULL and before 1 in the current-device ORDER BY.
   */
  public override suspend fun disconnectDevice(deviceID: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE UserDeviceEntity SET isBackUp = 0 WHERE deviceID = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, deviceID.toLong())
      _stmt.step()
    }
  }

  /**
   * Writes 1, so the device appears in getBackupDevices; an unknown id updates nothing.
   */
  public override suspend fun connectDevice(deviceID: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE UserDeviceEntity SET isBackUp = 1 WHERE deviceID = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, deviceID.toLong())
      _stmt.step()
    }
  }

  /**
   * Lists no type converters, since every column is stored as a native SQLite integer or text
   * value.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
