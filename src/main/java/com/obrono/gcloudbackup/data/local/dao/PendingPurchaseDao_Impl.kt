/*
 * Implements PendingPurchaseDao with Room to store and read purchase records in the SQLite table
 * pending_purchases. Inserts, deletes and the retry-count update run through performSuspending as
 * write calls inside a transaction. The one-shot reads run through performSuspending as read-only
 * calls without one. The full list is a Flow from createFlow that reruns its query when
 * pending_purchases changes. All calls share the database given to the constructor, and every read
 * maps rows into PendingPurchaseEntity using the same twelve columns that the insert adapter
 * binds.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class PendingPurchaseDao_Impl(
  __db: RoomDatabase,
) : PendingPurchaseDao {
  /**
   * The one database that every query and the insert adapter use; it is set once in init.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertPendingPurchase call, so the INSERT text and
   * binding logic live in one place.
   */
  private val __insertAdapterOfPendingPurchaseEntity: EntityInsertAdapter<PendingPurchaseEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPendingPurchaseEntity = object : EntityInsertAdapter<PendingPurchaseEntity>() {
      // OR REPLACE makes a conflicting row on any unique key be deleted and rewritten. Its
      // retryCount, error fields and createdAt then take the new entity's values rather than
      // keeping the stored ones.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `pending_purchases` (`purchaseToken`,`productId`,`orderId`,`purchaseTime`,`purchaseType`,`originalJson`,`retryCount`,`lastRetryTime`,`errorType`,`errorMessage`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholders 1 to 12 follow the column list above in order. A mismatch here would put
      // values into the wrong columns without any error.
      protected override fun bind(statement: SQLiteStatement, entity: PendingPurchaseEntity) {
        statement.bindText(1, entity.purchaseToken)
        statement.bindText(2, entity.productId)
        // orderId, errorType and errorMessage are the only nullable fields, so they alone bind SQL
        // NULL. Every other column always gets a value.
        val _tmpOrderId: String? = entity.orderId
        if (_tmpOrderId == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpOrderId)
        }
        statement.bindLong(4, entity.purchaseTime)
        // purchaseType and retryCount are Ints widened to Long for SQLite INTEGER. The readers
        // below narrow them back with toInt.
        statement.bindLong(5, entity.purchaseType.toLong())
        statement.bindText(6, entity.originalJson)
        statement.bindLong(7, entity.retryCount.toLong())
        statement.bindLong(8, entity.lastRetryTime)
        val _tmpErrorType: String? = entity.errorType
        if (_tmpErrorType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpErrorType)
        }
        val _tmpErrorMessage: String? = entity.errorMessage
        if (_tmpErrorMessage == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpErrorMessage)
        }
        statement.bindLong(11, entity.createdAt)
        statement.bindLong(12, entity.updatedAt)
      }
    }
  }

  /**
   * The insert runs as a write inside a transaction (false = not read-only, true = in
   * transaction).
   */
  public override suspend fun insertPendingPurchase(purchase: PendingPurchaseEntity): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    __insertAdapterOfPendingPurchaseEntity.insert(_connection, purchase)
  }

  /**
   * Emits the whole table, oldest createdAt first, and emits again whenever Room marks
   * pending_purchases as changed. An empty table emits an empty list.
   */
  public override fun getAllPendingPurchases(): Flow<List<PendingPurchaseEntity>> {
    val _sql: String = "SELECT * FROM pending_purchases ORDER BY createdAt ASC"
    return createFlow(__db, false, arrayOf("pending_purchases")) { _connection: SQLiteConnection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Each index is looked up by name from SELECT *, and a missing column throws before any
        // row is read. The loop then reads by index instead of by name.
        val _columnIndexOfPurchaseToken: Int = getColumnIndexOrThrow(_stmt, "purchaseToken")
        val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
        val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
        val _columnIndexOfPurchaseTime: Int = getColumnIndexOrThrow(_stmt, "purchaseTime")
        val _columnIndexOfPurchaseType: Int = getColumnIndexOrThrow(_stmt, "purchaseType")
        val _columnIndexOfOriginalJson: Int = getColumnIndexOrThrow(_stmt, "originalJson")
        val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
        val _columnIndexOfLastRetryTime: Int = getColumnIndexOrThrow(_stmt, "lastRetryTime")
        val _columnIndexOfErrorType: Int = getColumnIndexOrThrow(_stmt, "errorType")
        val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<PendingPurchaseEntity> = mutableListOf()
        // step returns false once rows run out, so a table with no rows skips the loop.
        while (_stmt.step()) {
          val _item: PendingPurchaseEntity
          val _tmpPurchaseToken: String
          _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken)
          val _tmpProductId: String
          _tmpProductId = _stmt.getText(_columnIndexOfProductId)
          val _tmpOrderId: String?
          if (_stmt.isNull(_columnIndexOfOrderId)) {
            _tmpOrderId = null
          } else {
            _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
          }
          val _tmpPurchaseTime: Long
          _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime)
          val _tmpPurchaseType: Int
          // toInt keeps only the low 32 bits, so only values that fit in an Int come back
          // unchanged.
          _tmpPurchaseType = _stmt.getLong(_columnIndexOfPurchaseType).toInt()
          val _tmpOriginalJson: String
          _tmpOriginalJson = _stmt.getText(_columnIndexOfOriginalJson)
          val _tmpRetryCount: Int
          _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
          val _tmpLastRetryTime: Long
          _tmpLastRetryTime = _stmt.getLong(_columnIndexOfLastRetryTime)
          val _tmpErrorType: String?
          if (_stmt.isNull(_columnIndexOfErrorType)) {
            _tmpErrorType = null
          } else {
            _tmpErrorType = _stmt.getText(_columnIndexOfErrorType)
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
          // The arguments are positional and must follow PendingPurchaseEntity's constructor
          // order, which matches the column order used for binding.
          _item = PendingPurchaseEntity(_tmpPurchaseToken,_tmpProductId,_tmpOrderId,_tmpPurchaseTime,_tmpPurchaseType,_tmpOriginalJson,_tmpRetryCount,_tmpLastRetryTime,_tmpErrorType,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // finally releases the statement even when reading a column throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns rows whose retryCount is strictly below maxRetries, oldest first. For example,
   * maxRetries 3 returns rows with counts 0, 1 and 2, while 0 or less returns an empty list. It
   * runs read-only without a transaction.
   */
  public override suspend fun getRetryablePurchases(maxRetries: Int): List<PendingPurchaseEntity> = performSuspending(__db, true, false) { _connection: SQLiteConnection ->
    val _sql: String = "SELECT * FROM pending_purchases WHERE retryCount < ? ORDER BY createdAt ASC"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The only placeholder; the limit is widened to Long for SQLite.
      _stmt.bindLong(_argIndex, maxRetries.toLong())
      val _columnIndexOfPurchaseToken: Int = getColumnIndexOrThrow(_stmt, "purchaseToken")
      val _columnIndexOfProductId: Int = getColumnIndexOrThrow(_stmt, "productId")
      val _columnIndexOfOrderId: Int = getColumnIndexOrThrow(_stmt, "orderId")
      val _columnIndexOfPurchaseTime: Int = getColumnIndexOrThrow(_stmt, "purchaseTime")
      val _columnIndexOfPurchaseType: Int = getColumnIndexOrThrow(_stmt, "purchaseType")
      val _columnIndexOfOriginalJson: Int = getColumnIndexOrThrow(_stmt, "originalJson")
      val _columnIndexOfRetryCount: Int = getColumnIndexOrThrow(_stmt, "retryCount")
      val _columnIndexOfLastRetryTime: Int = getColumnIndexOrThrow(_stmt, "lastRetryTime")
      val _columnIndexOfErrorType: Int = getColumnIndexOrThrow(_stmt, "errorType")
      val _columnIndexOfErrorMessage: Int = getColumnIndexOrThrow(_stmt, "errorMessage")
      val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
      val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
      val _result: MutableList<PendingPurchaseEntity> = mutableListOf()
      while (_stmt.step()) {
        val _item: PendingPurchaseEntity
        val _tmpPurchaseToken: String
        _tmpPurchaseToken = _stmt.getText(_columnIndexOfPurchaseToken)
        val _tmpProductId: String
        _tmpProductId = _stmt.getText(_columnIndexOfProductId)
        val _tmpOrderId: String?
        if (_stmt.isNull(_columnIndexOfOrderId)) {
          _tmpOrderId = null
        } else {
          _tmpOrderId = _stmt.getText(_columnIndexOfOrderId)
        }
        val _tmpPurchaseTime: Long
        _tmpPurchaseTime = _stmt.getLong(_columnIndexOfPurchaseTime)
        val _tmpPurchaseType: Int
        _tmpPurchaseType = _stmt.getLong(_columnIndexOfPurchaseType).toInt()
        val _tmpOriginalJson: String
        _tmpOriginalJson = _stmt.getText(_columnIndexOfOriginalJson)
        val _tmpRetryCount: Int
        _tmpRetryCount = _stmt.getLong(_columnIndexOfRetryCount).toInt()
        val _tmpLastRetryTime: Long
        _tmpLastRetryTime = _stmt.getLong(_columnIndexOfLastRetryTime)
        val _tmpErrorType: String?
        if (_stmt.isNull(_columnIndexOfErrorType)) {
          _tmpErrorType = null
        } else {
          _tmpErrorType = _stmt.getText(_columnIndexOfErrorType)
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
        _item = PendingPurchaseEntity(_tmpPurchaseToken,_tmpProductId,_tmpOrderId,_tmpPurchaseTime,_tmpPurchaseType,_tmpOriginalJson,_tmpRetryCount,_tmpLastRetryTime,_tmpErrorType,_tmpErrorMessage,_tmpCreatedAt,_tmpUpdatedAt)
        _result.add(_item)
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so the else branch returning 0 is only a guard. The
   * count is read as a Long and narrowed to Int.
   */
  public override suspend fun getPendingPurchaseCount(): Int = performSuspending(__db, true, false) { _connection: SQLiteConnection ->
    val _sql: String = "SELECT COUNT(*) FROM pending_purchases"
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

  /**
   * Removes the row with this exact token. An unknown token deletes nothing and raises no error.
   */
  public override suspend fun deletePendingPurchase(token: String): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    val _sql: String = "DELETE FROM pending_purchases WHERE purchaseToken = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, token)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Empties the whole table in one write transaction. Any collector of getAllPendingPurchases then
   * receives an empty list.
   */
  public override suspend fun deleteAllPendingPurchases(): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    val _sql: String = "DELETE FROM pending_purchases"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * The increment is done by SQLite against the stored value, not from a count the caller holds,
   * so each call adds exactly one. The given error fields replace the old ones, so passing null
   * clears them. createdAt is left untouched, so the row keeps its place in the ordered reads, and
   * an unknown token updates no row.
   */
  public override suspend fun incrementRetryCount(
    token: String,
    time: Long,
    errorType: String?,
    errorMessage: String?,
    updatedAt: Long,
  ): Unit = performSuspending(__db, false, true) { _connection: SQLiteConnection ->
    val _sql: String = """
        |
        |        UPDATE pending_purchases
        |        SET retryCount = retryCount + 1,
        |            lastRetryTime = ?,
        |            errorType = ?,
        |            errorMessage = ?,
        |            updatedAt = ?
        |        WHERE purchaseToken = ?
        |    
        """.trimMargin()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Binding order follows the placeholders: lastRetryTime, errorType, errorMessage, updatedAt,
      // then the token in the WHERE clause.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, time)
      _argIndex = 2
      if (errorType == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, errorType)
      }
      _argIndex = 3
      if (errorMessage == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, errorMessage)
      }
      _argIndex = 4
      _stmt.bindLong(_argIndex, updatedAt)
      _argIndex = 5
      _stmt.bindText(_argIndex, token)
      // A single step runs the UPDATE, since it returns no rows to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list because every column here is read and written as text or integer, so
     * no type converter is needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
