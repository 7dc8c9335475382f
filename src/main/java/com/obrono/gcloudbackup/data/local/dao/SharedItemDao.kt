/*
 * Room data-access interface for the shared_items table. Its queries order by receivedDate and can
 * filter by sharedLinkType or look up by shareToken. replaceSharedItems runs deleteAll and the
 * batch upsert in one transaction, so the whole table is swapped at once.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.obrono.gcloudbackup.data.local.entity.SharedItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SharedItemDao {
    @Query("SELECT * FROM shared_items WHERE userId = :userId ORDER BY receivedDate DESC")
    fun observeUserSharedItems(userId: Int): Flow<List<SharedItemEntity>>

    /**
     * The type argument is compared directly with the stored sharedLinkType integer.
     */
    @Query("SELECT * FROM shared_items WHERE userId = :userId AND sharedLinkType = :type ORDER BY receivedDate DESC")
    fun observeUserSharedItemsByType(userId: Int, type: Int): Flow<List<SharedItemEntity>>

    /**
     * LIMIT 1 with a nullable return gives null when no row matches.
     */
    @Query("SELECT * FROM shared_items WHERE itemId = :itemId LIMIT 1")
    suspend fun getSharedItemById(itemId: Long): SharedItemEntity?

    @Query("SELECT * FROM shared_items WHERE shareToken = :token LIMIT 1")
    suspend fun getSharedItemByToken(token: String): SharedItemEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSharedItem(item: SharedItemEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSharedItems(items: List<SharedItemEntity>)

    @Query("DELETE FROM shared_items WHERE itemId = :itemId")
    suspend fun deleteSharedItemById(itemId: Long)

    @Query("DELETE FROM shared_items WHERE userId = :userId")
    suspend fun deleteUserSharedItems(userId: Int)

    @Query("DELETE FROM shared_items")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM shared_items")
    suspend fun getSharedItemsCount(): Int

    /**
     * Replaces all stored shared items with the given list.
     */
    @Transaction
    suspend fun replaceSharedItems(items: List<SharedItemEntity>) {
        // Clearing first removes rows missing from the new list; if the insert fails, the
        // transaction rolls back and the old rows are restored.
        deleteAll()
        // An empty list leaves the table empty, because deleteAll has already run.
        upsertSharedItems(items)
    }
}
