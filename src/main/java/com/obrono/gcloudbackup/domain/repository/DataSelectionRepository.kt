/*
 * Declares access to data selections: a database stream of selection entities, a save operation, a
 * server fetch by device ID, and an upload of a selection list for a device.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.data.remote.dto.AddDataSelectionResponse
import com.obrono.gcloudbackup.data.remote.dto.GetDataSelectionResponse
import kotlinx.coroutines.flow.Flow

interface DataSelectionRepository{
    fun getDataSelectionsFromDatabase() : Flow<List<DataSelectionEntity>>

    suspend fun getDataSelectionFromServer( deviceID: String?) : RequestState<GetDataSelectionResponse>

    /**
     * Unlike the server fetch above, this takes a non-null Int device ID.
     */
    suspend fun addDataSelectionToServer(deviceID: Int, dataSelections: List<DataSelectionEntity>) : RequestState<AddDataSelectionResponse>

    suspend fun saveDataSelections(dataSelections : List<DataSelectionEntity>)

    suspend fun getSelectedDataSelections() : Flow<List<DataSelectionEntity>>
}
