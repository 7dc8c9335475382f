/*
 * Stores and reads a single cached earn-data row, with id 1, in the Room table earn_data_cache.
 * Writes go through one upsert adapter. It tries an INSERT and, if that conflicts, an UPDATE keyed
 * by id, so repeated saves keep one row. Reads map the columns back into EarnDataCacheEntity. The
 * collected-rewards list and the reward-space map pass through EarnDataConverters as text in both
 * directions. getEarnDataFlow re-runs its query each time the table is invalidated, while
 * getEarnData, needsRefresh and getLastUpdateTime are one-shot suspend reads. After clearCache
 * those reads give null, false and 0.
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

import com.obrono.gcloudbackup.data.local.entity.EarnDataCacheEntity
import com.obrono.gcloudbackup.data.local.entity.EarnDataConverters

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier", "CanBeVal", "REDUNDANT_PROJECTION", "RemoveRedundantQualifierName", "UNUSED_PARAMETER", "unused")
public class EarnDataCacheDao_Impl(
  __db: RoomDatabase,
) : EarnDataCacheDao {
  /**
   * One converter instance serves both the bind code in the adapters and the read mapping. The
   * text format written by fromIntList and fromIntLongMap must therefore be what toIntList and
   * toIntLongMap parse back.
   */
  private val __earnDataConverters: EarnDataConverters = EarnDataConverters()

  /**
   * Database handle that every query runs against, through performSuspending or createFlow.
   */
  private val __db: RoomDatabase

  /**
   * Upsert adapter built once in init and reused by every upsertEarnData call.
   */
  private val __upsertAdapterOfEarnDataCacheEntity: EntityUpsertAdapter<EarnDataCacheEntity>
  init {
    this.__db = __db
    // The insert adapter is tried first. Only when the insert hits a uniqueness conflict does the
    // update adapter below rewrite the existing row.
    this.__upsertAdapterOfEarnDataCacheEntity = EntityUpsertAdapter<EarnDataCacheEntity>(object :
        EntityInsertAdapter<EarnDataCacheEntity>() {
      // The twelve placeholders map in order to bind indices 1 to 12 below. Adding or reordering a
      // column means changing both the SQL and bind together.
      protected override fun createQuery(): String =
          "INSERT INTO `earn_data_cache` (`id`,`referralCode`,`userName`,`rewardsX0`,`rewardsX1`,`rewardsX2`,`rewardsX3`,`rewardsX4`,`rewardsX5`,`collectedRewards`,`rewardSpaceMap`,`lastUpdateTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // The Int id is widened to Long for binding. Each nullable reward count binds SQL NULL when
      // absent, so a missing value is not stored as 0.
      protected override fun bind(statement: SQLiteStatement, entity: EarnDataCacheEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.referralCode)
        statement.bindText(3, entity.userName)
        val _tmpRewardsX0: Long? = entity.rewardsX0
        if (_tmpRewardsX0 == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpRewardsX0)
        }
        val _tmpRewardsX1: Long? = entity.rewardsX1
        if (_tmpRewardsX1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRewardsX1)
        }
        val _tmpRewardsX2: Long? = entity.rewardsX2
        if (_tmpRewardsX2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRewardsX2)
        }
        val _tmpRewardsX3: Long? = entity.rewardsX3
        if (_tmpRewardsX3 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpRewardsX3)
        }
        val _tmpRewardsX4: Long? = entity.rewardsX4
        if (_tmpRewardsX4 == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpRewardsX4)
        }
        val _tmpRewardsX5: Long? = entity.rewardsX5
        if (_tmpRewardsX5 == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpRewardsX5)
        }
        // If the converter returns null for the list, column 10 stores NULL, which the read path
        // turns back into a null list.
        val _tmpCollectedRewards: String? = __earnDataConverters.fromIntList(entity.collectedRewards)
        if (_tmpCollectedRewards == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCollectedRewards)
        }
        // The map column is bound with bindText with no null check, so the converter result is
        // treated as non-null text.
        statement.bindText(11, __earnDataConverters.fromIntLongMap(entity.rewardSpaceMap))
        statement.bindLong(12, entity.lastUpdateTime)
      }
    }, object : EntityDeleteOrUpdateAdapter<EarnDataCacheEntity>() {
      // The UPDATE carries thirteen placeholders. The first twelve mirror the insert order and the
      // last one is the WHERE id key.
      protected override fun createQuery(): String =
          "UPDATE `earn_data_cache` SET `id` = ?,`referralCode` = ?,`userName` = ?,`rewardsX0` = ?,`rewardsX1` = ?,`rewardsX2` = ?,`rewardsX3` = ?,`rewardsX4` = ?,`rewardsX5` = ?,`collectedRewards` = ?,`rewardSpaceMap` = ?,`lastUpdateTime` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: EarnDataCacheEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.referralCode)
        statement.bindText(3, entity.userName)
        val _tmpRewardsX0: Long? = entity.rewardsX0
        if (_tmpRewardsX0 == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpRewardsX0)
        }
        val _tmpRewardsX1: Long? = entity.rewardsX1
        if (_tmpRewardsX1 == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpRewardsX1)
        }
        val _tmpRewardsX2: Long? = entity.rewardsX2
        if (_tmpRewardsX2 == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpRewardsX2)
        }
        val _tmpRewardsX3: Long? = entity.rewardsX3
        if (_tmpRewardsX3 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpRewardsX3)
        }
        val _tmpRewardsX4: Long? = entity.rewardsX4
        if (_tmpRewardsX4 == null) {
          statement.bindNull(8)
        } else {
          statement.bindLong(8, _tmpRewardsX4)
        }
        val _tmpRewardsX5: Long? = entity.rewardsX5
        if (_tmpRewardsX5 == null) {
          statement.bindNull(9)
        } else {
          statement.bindLong(9, _tmpRewardsX5)
        }
        val _tmpCollectedRewards: String? = __earnDataConverters.fromIntList(entity.collectedRewards)
        if (_tmpCollectedRewards == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpCollectedRewards)
        }
        statement.bindText(11, __earnDataConverters.fromIntLongMap(entity.rewardSpaceMap))
        statement.bindLong(12, entity.lastUpdateTime)
        // The WHERE key is bound with the same id as the SET value, so the conflicting row is
        // updated in place rather than moved to another id.
        statement.bindLong(13, entity.id.toLong())
      }
    })
  }

  /**
   * Runs as a writable call inside a transaction, so the insert attempt and any fallback update
   * commit together or not at all.
   */
  public override suspend fun upsertEarnData(data: EarnDataCacheEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfEarnDataCacheEntity.upsert(_connection, data)
  }

  /**
   * The returned Flow re-runs the query whenever earn_data_cache is reported changed. It emits
   * null while no row with id 1 exists, for example right after clearCache.
   */
  public override fun getEarnDataFlow(): Flow<EarnDataCacheEntity?> {
    // The id is fixed at 1, so rows saved with any other id are never returned by this method or
    // by getEarnData.
    val _sql: String = "SELECT * FROM earn_data_cache WHERE id = 1"
    return createFlow(__db, false, arrayOf("earn_data_cache")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are looked up by name rather than assumed. A missing column throws here
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReferralCode: Int = getColumnIndexOrThrow(_stmt, "referralCode")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfRewardsX0: Int = getColumnIndexOrThrow(_stmt, "rewardsX0")
        val _columnIndexOfRewardsX1: Int = getColumnIndexOrThrow(_stmt, "rewardsX1")
        val _columnIndexOfRewardsX2: Int = getColumnIndexOrThrow(_stmt, "rewardsX2")
        val _columnIndexOfRewardsX3: Int = getColumnIndexOrThrow(_stmt, "rewardsX3")
        val _columnIndexOfRewardsX4: Int = getColumnIndexOrThrow(_stmt, "rewardsX4")
        val _columnIndexOfRewardsX5: Int = getColumnIndexOrThrow(_stmt, "rewardsX5")
        val _columnIndexOfCollectedRewards: Int = getColumnIndexOrThrow(_stmt, "collectedRewards")
        val _columnIndexOfRewardSpaceMap: Int = getColumnIndexOrThrow(_stmt, "rewardSpaceMap")
        val _columnIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_stmt, "lastUpdateTime")
        val _result: EarnDataCacheEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          // The stored integer is read as Long and narrowed to Int to match the entity's id type.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpReferralCode: String
          _tmpReferralCode = _stmt.getText(_columnIndexOfReferralCode)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpRewardsX0: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX0)) {
            _tmpRewardsX0 = null
          } else {
            _tmpRewardsX0 = _stmt.getLong(_columnIndexOfRewardsX0)
          }
          val _tmpRewardsX1: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX1)) {
            _tmpRewardsX1 = null
          } else {
            _tmpRewardsX1 = _stmt.getLong(_columnIndexOfRewardsX1)
          }
          val _tmpRewardsX2: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX2)) {
            _tmpRewardsX2 = null
          } else {
            _tmpRewardsX2 = _stmt.getLong(_columnIndexOfRewardsX2)
          }
          val _tmpRewardsX3: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX3)) {
            _tmpRewardsX3 = null
          } else {
            _tmpRewardsX3 = _stmt.getLong(_columnIndexOfRewardsX3)
          }
          val _tmpRewardsX4: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX4)) {
            _tmpRewardsX4 = null
          } else {
            _tmpRewardsX4 = _stmt.getLong(_columnIndexOfRewardsX4)
          }
          val _tmpRewardsX5: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX5)) {
            _tmpRewardsX5 = null
          } else {
            _tmpRewardsX5 = _stmt.getLong(_columnIndexOfRewardsX5)
          }
          // A NULL collectedRewards column stays a null list. The converter is only called on real
          // text.
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCollectedRewards)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCollectedRewards)
          }
          val _tmpCollectedRewards: List<Int>?
          if (_tmp == null) {
            _tmpCollectedRewards = null
          } else {
            _tmpCollectedRewards = __earnDataConverters.toIntList(_tmp)
          }
          // The map is decoded from the column text with no null branch, which mirrors the
          // non-null bind at write time.
          val _tmpRewardSpaceMap: Map<Int, Long>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfRewardSpaceMap)
          _tmpRewardSpaceMap = __earnDataConverters.toIntLongMap(_tmp_1)
          val _tmpLastUpdateTime: Long
          _tmpLastUpdateTime = _stmt.getLong(_columnIndexOfLastUpdateTime)
          _result = EarnDataCacheEntity(_tmpId,_tmpReferralCode,_tmpUserName,_tmpRewardsX0,_tmpRewardsX1,_tmpRewardsX2,_tmpRewardsX3,_tmpRewardsX4,_tmpRewardsX5,_tmpCollectedRewards,_tmpRewardSpaceMap,_tmpLastUpdateTime)
        } else {
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when column lookup or
        // conversion throws.
        _stmt.close()
      }
    }
  }

  /**
   * Same row mapping as getEarnDataFlow, but it reads once as a read-only call with no transaction
   * and returns the current row or null.
   */
  public override suspend fun getEarnData(): EarnDataCacheEntity? {
    val _sql: String = "SELECT * FROM earn_data_cache WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfReferralCode: Int = getColumnIndexOrThrow(_stmt, "referralCode")
        val _columnIndexOfUserName: Int = getColumnIndexOrThrow(_stmt, "userName")
        val _columnIndexOfRewardsX0: Int = getColumnIndexOrThrow(_stmt, "rewardsX0")
        val _columnIndexOfRewardsX1: Int = getColumnIndexOrThrow(_stmt, "rewardsX1")
        val _columnIndexOfRewardsX2: Int = getColumnIndexOrThrow(_stmt, "rewardsX2")
        val _columnIndexOfRewardsX3: Int = getColumnIndexOrThrow(_stmt, "rewardsX3")
        val _columnIndexOfRewardsX4: Int = getColumnIndexOrThrow(_stmt, "rewardsX4")
        val _columnIndexOfRewardsX5: Int = getColumnIndexOrThrow(_stmt, "rewardsX5")
        val _columnIndexOfCollectedRewards: Int = getColumnIndexOrThrow(_stmt, "collectedRewards")
        val _columnIndexOfRewardSpaceMap: Int = getColumnIndexOrThrow(_stmt, "rewardSpaceMap")
        val _columnIndexOfLastUpdateTime: Int = getColumnIndexOrThrow(_stmt, "lastUpdateTime")
        val _result: EarnDataCacheEntity?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpReferralCode: String
          _tmpReferralCode = _stmt.getText(_columnIndexOfReferralCode)
          val _tmpUserName: String
          _tmpUserName = _stmt.getText(_columnIndexOfUserName)
          val _tmpRewardsX0: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX0)) {
            _tmpRewardsX0 = null
          } else {
            _tmpRewardsX0 = _stmt.getLong(_columnIndexOfRewardsX0)
          }
          val _tmpRewardsX1: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX1)) {
            _tmpRewardsX1 = null
          } else {
            _tmpRewardsX1 = _stmt.getLong(_columnIndexOfRewardsX1)
          }
          val _tmpRewardsX2: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX2)) {
            _tmpRewardsX2 = null
          } else {
            _tmpRewardsX2 = _stmt.getLong(_columnIndexOfRewardsX2)
          }
          val _tmpRewardsX3: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX3)) {
            _tmpRewardsX3 = null
          } else {
            _tmpRewardsX3 = _stmt.getLong(_columnIndexOfRewardsX3)
          }
          val _tmpRewardsX4: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX4)) {
            _tmpRewardsX4 = null
          } else {
            _tmpRewardsX4 = _stmt.getLong(_columnIndexOfRewardsX4)
          }
          val _tmpRewardsX5: Long?
          if (_stmt.isNull(_columnIndexOfRewardsX5)) {
            _tmpRewardsX5 = null
          } else {
            _tmpRewardsX5 = _stmt.getLong(_columnIndexOfRewardsX5)
          }
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCollectedRewards)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfCollectedRewards)
          }
          val _tmpCollectedRewards: List<Int>?
          if (_tmp == null) {
            _tmpCollectedRewards = null
          } else {
            _tmpCollectedRewards = __earnDataConverters.toIntList(_tmp)
          }
          val _tmpRewardSpaceMap: Map<Int, Long>
          val _tmp_1: String
          _tmp_1 = _stmt.getText(_columnIndexOfRewardSpaceMap)
          _tmpRewardSpaceMap = __earnDataConverters.toIntLongMap(_tmp_1)
          val _tmpLastUpdateTime: Long
          _tmpLastUpdateTime = _stmt.getLong(_columnIndexOfLastUpdateTime)
          _result = EarnDataCacheEntity(_tmpId,_tmpReferralCode,_tmpUserName,_tmpRewardsX0,_tmpRewardsX1,_tmpRewardsX2,_tmpRewardsX3,_tmpRewardsX4,_tmpRewardsX5,_tmpCollectedRewards,_tmpRewardSpaceMap,_tmpLastUpdateTime)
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
   * Returns true only when row 1 exists and is older than thresholdTime. For example,
   * lastUpdateTime 1000 with threshold 2000 gives true, and 2000 with threshold 2000 gives false.
   * With no row the count is 0, so a missing cache reports false.
   */
  public override suspend fun needsRefresh(thresholdTime: Long): Boolean {
    val _sql: String = "SELECT COUNT(*) > 0 FROM earn_data_cache WHERE id = 1 AND lastUpdateTime < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The threshold fills the single placeholder in the lastUpdateTime comparison.
        _stmt.bindLong(_argIndex, thresholdTime)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 holds the comparison result, 0 or 1, so any non-zero value means stale.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          // Reached only if step yields no row at all. The COUNT aggregate normally produces
          // exactly one row.
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns row 1's lastUpdateTime, with NULL mapped to 0 by COALESCE. A missing row also yields 0
   * through the else branch, so callers cannot tell "never updated" from "no cache".
   */
  public override suspend fun getLastUpdateTime(): Long {
    val _sql: String = "SELECT COALESCE(lastUpdateTime, 0) FROM earn_data_cache WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          // No row with id 1 gives 0L, the same value COALESCE gives for a NULL time.
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row in the table, not just id 1, inside a write transaction. Any active
   * getEarnDataFlow collector then sees null.
   */
  public override suspend fun clearCache() {
    val _sql: String = "DELETE FROM earn_data_cache"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // A single step runs the DELETE. It returns no rows, so the result is not read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because EarnDataConverters is created directly in this class rather
     * than supplied from outside.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
