/*
 * Room DAO for the albums table. It supports whole-row inserts and updates, column-level updates
 * that also stamp date_last_modified_unix, and lookups by album, user, share token or contained
 * file. Per-user lists are sorted newest-first by date_created_unix. last_items_marker is stored
 * and read per album by its own pair of methods. Deletes target one album, one user's albums,
 * albums outside a kept id set, or the whole table.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface AlbumDao {

    /**
     * REPLACE removes any conflicting row before inserting. The returned Long is the new row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlbum(album: AlbumEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAlbums(albums: List<AlbumEntity>)

    @Update
    suspend fun updateAlbum(album: AlbumEntity)

    /**
     * The Flow re-runs the query and emits a fresh list whenever the albums table changes.
     */
    @Query("SELECT * FROM albums WHERE user_id = :userId ORDER BY date_created_unix DESC")
    fun getUserAlbumsFlow(userId: Int): Flow<List<AlbumEntity>>

    @Query("SELECT * FROM albums WHERE album_id = :albumId")
    suspend fun getAlbumById(albumId: Long): AlbumEntity?

    @Query("SELECT * FROM albums WHERE album_id = :albumId")
    fun getAlbumByIdFlow(albumId: Long): Flow<AlbumEntity?>

    /**
     * Returns at most one album. If several rows share a token, which one is returned is not fixed
     * by the query.
     */
    @Query("SELECT * FROM albums WHERE share_token = :shareToken")
    suspend fun getAlbumByShareToken(shareToken: String): AlbumEntity?

    @Query("SELECT * FROM albums WHERE user_id = :userId ORDER BY date_created_unix DESC LIMIT :limit OFFSET :offset")
    suspend fun getUserAlbumsPaginated(userId: Int, limit: Int, offset: Int): List<AlbumEntity>

    /**
     * The query is wrapped as a substring pattern. Any % or _ it contains act as LIKE wildcards,
     * and SQLite LIKE ignores ASCII case by default.
     */
    @Query("SELECT * FROM albums WHERE user_id = :userId AND name LIKE '%' || :query || '%' ORDER BY date_created_unix DESC LIMIT :limit")
    suspend fun searchAlbumsByName(userId: Int, query: String, limit: Int = 50): List<AlbumEntity>

    /**
     * Booleans are stored as integers, so is_shared = 1 selects shared albums.
     */
    @Query("SELECT * FROM albums WHERE user_id = :userId AND is_shared = 1 ORDER BY date_created_unix DESC")
    fun getSharedAlbumsFlow(userId: Int): Flow<List<AlbumEntity>>

    /**
     * Correlated subquery: for each album, it checks whether fileId appears among that album's
     * album_files rows.
     */
    @Query("SELECT * FROM albums WHERE :fileId IN (SELECT file_id FROM album_files WHERE album_id = albums.album_id)")
    suspend fun getAlbumsContainingFile(fileId: Long): List<AlbumEntity>

    /**
     * The counts and size are overwritten with the given values, not added to the stored ones. The
     * caller computes the totals.
     */
    @Query("UPDATE albums SET photos_count = :photosCount, videos_count = :videosCount, total_size_bytes = :totalSize, date_last_modified_unix = :lastModified WHERE album_id = :albumId")
    suspend fun updateAlbumCounts(albumId: Long, photosCount: Int, videosCount: Int, totalSize: Long, lastModified: Long)

    /**
     * A null coverFileId clears the cover.
     */
    @Query("UPDATE albums SET cover_img_file_id = :coverFileId, date_last_modified_unix = :lastModified WHERE album_id = :albumId")
    suspend fun updateAlbumCover(albumId: Long, coverFileId: Long?, lastModified: Long)

    @Query("UPDATE albums SET name = :name, description = :description, date_last_modified_unix = :lastModified WHERE album_id = :albumId")
    suspend fun updateAlbumMetadata(albumId: Long, name: String, description: String?, lastModified: Long)

    /**
     * The sharing flag, token and share date are written together. Unsharing with null token and
     * date clears them in one statement.
     */
    @Query("UPDATE albums SET is_shared = :isShared, share_token = :shareToken, date_shared_unix = :shareCreatedAt, date_last_modified_unix = :lastModified WHERE album_id = :albumId")
    suspend fun updateAlbumSharing(albumId: Long, isShared: Boolean, shareToken: String?, shareCreatedAt: Long?, lastModified: Long)

    /**
     * Stores an opaque marker for the album's items. Passing null clears it.
     */
    @Query("UPDATE albums SET last_items_marker = :lastItemsMarker WHERE album_id = :albumId")
    suspend fun updateAlbumItemsMarker(albumId: Long, lastItemsMarker: String?)

    /**
     * Returns null both when the album does not exist and when its marker is null.
     */
    @Query("SELECT last_items_marker FROM albums WHERE album_id = :albumId")
    suspend fun getAlbumItemsMarker(albumId: Long): String?

    @Query("SELECT COUNT(*) FROM albums WHERE user_id = :userId")
    suspend fun countUserAlbums(userId: Int): Int

    /**
     * EXISTS lets the query stop at the first match and maps 0 or 1 to a Boolean.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM albums WHERE album_id = :albumId)")
    suspend fun albumExists(albumId: Long): Boolean

    /**
     * Returns null when the user has no albums.
     */
    @Query("SELECT MAX(album_id) FROM albums WHERE user_id = :userId")
    suspend fun getHighestAlbumId(userId: Int): Long?

    @Query("DELETE FROM albums WHERE album_id = :albumId")
    suspend fun deleteAlbum(albumId: Long)

    /**
     * Removes only this user's albums. deleteAllAlbums clears rows for every user.
     */
    @Query("DELETE FROM albums WHERE user_id = :userId")
    suspend fun deleteUserAlbums(userId: Int)

    // Delete albums whose IDs are not in the provided list
    @Query("DELETE FROM albums WHERE user_id = :userId AND album_id NOT IN (:keepIds)")
    suspend fun deleteUserAlbumsNotIn(userId: Int, keepIds: Collection<Long>)

    /**
     * Clears the entire albums table across all users.
     */
    @Query("DELETE FROM albums")
    suspend fun deleteAllAlbums()

    // Changelog support

    @Query("SELECT * FROM albums WHERE user_id = :userId AND date_last_modified_unix > :afterDate ORDER BY date_last_modified_unix ASC")
    suspend fun getUserAlbumsAfterDate(userId: Int, afterDate: Long): List<AlbumEntity>
}
