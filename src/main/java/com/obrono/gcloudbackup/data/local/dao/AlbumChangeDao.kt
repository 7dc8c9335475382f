/*
 * Room DAO over album_changes_changelog, a per-user log of album changes keyed by album_change_id.
 * Reads scope rows by user_id or album_id and sort newest-first by date_created_unix, except
 * getChangesAfterId, which walks ids in ascending order. The Flow variant re-emits whenever the
 * table changes. Delete methods prune by album, by user, by age or in full.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AlbumChangeDao {

    /**
     * Under REPLACE, a conflicting row is deleted and re-inserted. The returned Long is the row id
     * of the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChange(change: AlbumChangeEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChanges(changes: List<AlbumChangeEntity>)

    /**
     * Only the 100 newest rows are emitted, and each emission is a fresh query result.
     */
    @Query("SELECT * FROM album_changes_changelog WHERE user_id = :userId ORDER BY date_created_unix DESC LIMIT 100")
    fun getUserChangesFlow(userId: Int): Flow<List<AlbumChangeEntity>>

    @Query("SELECT * FROM album_changes_changelog WHERE album_id = :albumId ORDER BY date_created_unix DESC")
    suspend fun getAlbumChanges(albumId: Long): List<AlbumChangeEntity>

    /**
     * Offset paging counts rows in newest-first order. For example, limit 20 with offset 40
     * returns the 41st through 60th newest changes. Changes inserted between calls shift the
     * pages.
     */
    @Query("SELECT * FROM album_changes_changelog WHERE user_id = :userId ORDER BY date_created_unix DESC LIMIT :limit OFFSET :offset")
    suspend fun getUserChangesPaginated(userId: Int, limit: Int, offset: Int): List<AlbumChangeEntity>

    @Query("SELECT * FROM album_changes_changelog WHERE album_id = :albumId ORDER BY date_created_unix DESC LIMIT :limit OFFSET :offset")
    suspend fun getAlbumChangesPaginated(albumId: Long, limit: Int, offset: Int): List<AlbumChangeEntity>

    /**
     * action is compared as a raw integer code, and limit defaults to 100.
     */
    @Query("SELECT * FROM album_changes_changelog WHERE user_id = :userId AND action = :action ORDER BY date_created_unix DESC LIMIT :limit")
    suspend fun getChangesByAction(userId: Int, action: Int, limit: Int = 100): List<AlbumChangeEntity>

    @Query("SELECT * FROM album_changes_changelog WHERE user_id = :userId ORDER BY date_created_unix DESC LIMIT :limit")
    suspend fun getRecentChanges(userId: Int, limit: Int = 50): List<AlbumChangeEntity>

    @Query("SELECT COUNT(*) FROM album_changes_changelog WHERE album_id = :albumId")
    suspend fun countAlbumChanges(albumId: Long): Int

    @Query("SELECT COUNT(*) FROM album_changes_changelog WHERE user_id = :userId")
    suspend fun countUserChanges(userId: Int): Int

    /**
     * Keyset paging: passing the largest album_change_id from the previous batch as afterId
     * returns the next limit rows in ascending id order. Unlike offset paging, this is unaffected
     * by inserts of lower ids.
     */
    @Query("SELECT * FROM album_changes_changelog WHERE user_id = :userId AND album_change_id > :afterId ORDER BY album_change_id ASC LIMIT :limit")
    suspend fun getChangesAfterId(userId: Int, afterId: Long, limit: Int): List<AlbumChangeEntity>

    /**
     * BETWEEN is inclusive at both ends, so changes stamped exactly at startDate or endDate are
     * included.
     */
    @Query("SELECT * FROM album_changes_changelog WHERE user_id = :userId AND date_created_unix BETWEEN :startDate AND :endDate ORDER BY date_created_unix DESC")
    suspend fun getChangesInDateRange(userId: Int, startDate: Long, endDate: Long): List<AlbumChangeEntity>

    @Query("DELETE FROM album_changes_changelog WHERE album_id = :albumId")
    suspend fun deleteAlbumChanges(albumId: Long)

    @Query("DELETE FROM album_changes_changelog WHERE user_id = :userId")
    suspend fun deleteUserChanges(userId: Int)

    /**
     * Returns how many rows were removed. The comparison is strict, so rows equal to
     * beforeTimestamp stay.
     */
    @Query("DELETE FROM album_changes_changelog WHERE date_created_unix < :beforeTimestamp")
    suspend fun deleteChangesBeforeTimestamp(beforeTimestamp: Long): Int

    @Query("DELETE FROM album_changes_changelog")
    suspend fun deleteAllChanges()

    /**
     * SQLite EXISTS yields 0 or 1, which Room maps to false or true.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM album_changes_changelog WHERE user_id = :userId)")
    suspend fun hasChanges(userId: Int): Boolean

    /**
     * MAX over no matching rows yields SQL NULL, so a user with no changes gets null rather than
     * 0.
     */
    @Query("SELECT MAX(date_created_unix) FROM album_changes_changelog WHERE user_id = :userId")
    suspend fun getLatestChangeTimestamp(userId: Int): Long?

    @Query("SELECT MAX(album_change_id) FROM album_changes_changelog WHERE user_id = :userId")
    suspend fun getLatestChangeId(userId: Int): Long?
}
