/*
 * Declares the Room data-access contract for the data_selection table. It covers inserts and
 * updates, lookups by id, folderType or isSelected flag, and deletes. All calls suspend except
 * getAllDataSelections, which returns an observable Flow, and getSelectedDataSelections, which
 * runs synchronously.
 */
package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface DataSelectionDao {

    /**
     * REPLACE means a row that clashes on a unique key, such as the same id, is removed and the
     * new entity is written in its place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDataSelection(dataSelection: DataSelectionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllDataSelections(dataSelections: List<DataSelectionEntity>)

    /**
     * Matches the existing row by its id; if no row has that id, nothing changes.
     */
    @Update
    suspend fun updateDataSelection(dataSelection: DataSelectionEntity)

    /**
     * The Flow emits the full table again each time data_selection changes.
     */
    @Query("SELECT * FROM data_selection")
    fun getAllDataSelections(): Flow<List<DataSelectionEntity>>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM data_selection WHERE id = :id")
    suspend fun getDataSelectionById(id: Int): DataSelectionEntity?

    @Query("SELECT * FROM data_selection WHERE folderType = :folderType")
    suspend fun getDataSelectionByFolderType(folderType: String): DataSelectionEntity?

    @Query("SELECT * FROM data_selection WHERE isSelected = 1")
    fun getSelectedDataSelections(): List<DataSelectionEntity>

    /**
     * Deleting an id that does not exist removes nothing and does not fail.
     */
    @Query("DELETE FROM data_selection WHERE id = :id")
    suspend fun deleteDataSelection(id: Int)

    /**
     * Runs the same statement as deleteAll below; either call empties the table.
     */
    @Query("DELETE FROM data_selection")
    suspend fun deleteAllDataSelections()

    /**
     * Same SQL as deleteAllDataSelections.
     */
    @Query("DELETE FROM data_selection")
    suspend fun deleteAll()

}
