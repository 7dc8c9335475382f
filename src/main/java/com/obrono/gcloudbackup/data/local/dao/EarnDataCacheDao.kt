/*
 * Defines Room access to a single-row cache in earn_data_cache, whose reads all target id 0. It
 * supports writing, reading once or as a Flow, and clearing the cache. needsRefresh decides in SQL
 * whether the cached time is missing or older than a given threshold.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obrono.gcloudbackup.data.local.entity.EarnDataCacheEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface EarnDataCacheDao {

    /**
     * REPLACE overwrites an existing row with the same key, so repeated upserts keep one row per
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertEarnData(data: EarnDataCacheEntity)

    /**
     * Returns null when the cache has been cleared or never written.
     */
    @Query("SELECT * FROM earn_data_cache WHERE id = 0")
    suspend fun getEarnData(): EarnDataCacheEntity?

    @Query("SELECT * FROM earn_data_cache WHERE id = 0")
    fun getEarnDataFlow(): Flow<EarnDataCacheEntity?>

    /**
     * Null means either no row or a row whose lastUpdateTime is NULL.
     */
    @Query("SELECT lastUpdateTime FROM earn_data_cache WHERE id = 0")
    suspend fun getLastUpdateTime(): Long?

    @Query("DELETE FROM earn_data_cache")
    suspend fun clearCache()

    /**
     * Yields true when the row or its time is missing; otherwise it compares times. For example,
     * lastUpdateTime 1000 with threshold 1500 gives true, and 2000 gives false.
     */
    @Query("SELECT CASE WHEN (SELECT lastUpdateTime FROM earn_data_cache WHERE id = 0) IS NULL THEN 1 ELSE (SELECT lastUpdateTime FROM earn_data_cache WHERE id = 0) < :thresholdTime END")
    suspend fun needsRefresh(thresholdTime: Long): Boolean
}
