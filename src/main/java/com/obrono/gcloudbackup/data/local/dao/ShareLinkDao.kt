/*
 * Room data-access interface for the share_links table. It offers a Flow of one user's links
 * (newest first), lookup by linkId, replace-on-conflict inserts, updates, scoped deletes and a row
 * count.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obrono.gcloudbackup.data.local.entity.ShareLinkEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ShareLinkDao {
    /**
     * Room emits the list again whenever share_links changes, so observers stay current without
     * polling.
     */
    @Query("SELECT * FROM share_links WHERE userId = :userId ORDER BY createdDate DESC")
    fun observeUserShareLinks(userId: Int): Flow<List<ShareLinkEntity>>

    @Query("SELECT * FROM share_links WHERE linkId = :linkId LIMIT 1")
    suspend fun getShareLinkById(linkId: Long): ShareLinkEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertShareLink(shareLink: ShareLinkEntity)

    /**
     * With REPLACE, a conflicting row is deleted and the new one inserted, so one batch both adds
     * and overwrites.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertShareLinks(shareLinks: List<ShareLinkEntity>)

    /**
     * Rows are matched by primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun updateShareLink(shareLink: ShareLinkEntity)

    @Query("DELETE FROM share_links WHERE linkId = :linkId")
    suspend fun deleteShareLinkById(linkId: Long)

    @Query("DELETE FROM share_links WHERE userId = :userId")
    suspend fun deleteUserShareLinks(userId: Int)

    @Query("DELETE FROM share_links")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM share_links")
    suspend fun getShareLinksCount(): Int
}
