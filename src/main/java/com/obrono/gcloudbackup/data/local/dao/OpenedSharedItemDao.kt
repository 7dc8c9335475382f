/*
 * Gives Room access to the opened_shared_items table, where single-item lookups and deletes match
 * on contentToken. Suspend methods do one-shot reads and writes. The Flow methods emit again
 * whenever Room sees the table change, so counts and lists stay current. Lists come newest first
 * by savedAt.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import com.obrono.gcloudbackup.data.local.entity.OpenedSharedItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface OpenedSharedItemDao {
    /**
     * On a key conflict, REPLACE deletes the existing row and inserts the new one, whereas the
     * upsert below updates the existing row in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOpenedSharedItem(item: OpenedSharedItemEntity)

    @Upsert
    suspend fun upsertOpenedSharedItem(item: OpenedSharedItemEntity)

    @Query("DELETE FROM opened_shared_items WHERE contentToken = :token")
    suspend fun deleteByToken(token: String)

    @Query("SELECT * FROM opened_shared_items WHERE contentToken = :token LIMIT 1")
    suspend fun getByToken(token: String): OpenedSharedItemEntity?

    @Query("SELECT * FROM opened_shared_items ORDER BY savedAt DESC")
    suspend fun getAllOpenedItems(): List<OpenedSharedItemEntity>

    /**
     * Returns true when at least one row has this token, without loading the entity.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM opened_shared_items WHERE contentToken = :token)")
    suspend fun exists(token: String): Boolean

    @Query("SELECT COUNT(*) FROM opened_shared_items")
    suspend fun getOpenedSharedItemsCount(): Int

    @Query("SELECT COUNT(*) FROM opened_shared_items") fun observeOpenedSharedItemsCount(): Flow<Int>

    @Query("SELECT * FROM opened_shared_items ORDER BY savedAt DESC") fun observeOpenedSharedItems(): Flow<List<OpenedSharedItemEntity>>

    @Query("SELECT * FROM opened_shared_items WHERE contentType = :type ORDER BY savedAt DESC") fun observeOpenedSharedItemsByType(type: Int): Flow<List<OpenedSharedItemEntity>>

    @Query("DELETE FROM opened_shared_items") suspend fun deleteAll()
}
