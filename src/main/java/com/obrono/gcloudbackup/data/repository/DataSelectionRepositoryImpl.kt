/*
 * Fetches and uploads a device's data-selection settings through the remote API, and saves and
 * reads those settings in the local database through DataSelectionDao. Both server methods turn
 * the HTTP outcome into a RequestState and catch exceptions, so callers get an Error value instead
 * of a throw. saveDataSelections is the exception to this: it rethrows after logging. The read
 * methods return DAO-backed flows, so callers collect them rather than getting lists directly.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.DataSelectionDao
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.AddDataSelectionRequest
import com.obrono.gcloudbackup.data.remote.dto.AddDataSelectionResponse
import com.obrono.gcloudbackup.data.remote.dto.GetDataSelectionResponse
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class DataSelectionRepositoryImpl @Inject constructor(
    private val api: Apis,
    private val dataSelectionDao: DataSelectionDao
) : DataSelectionRepository {

    /**
     * A null deviceID is sent as an empty string. Success needs three things: an HTTP success, a
     * non-null body, and the body's result flag equal to true.
     */
    override suspend fun getDataSelectionFromServer(deviceID: String?): RequestState<GetDataSelectionResponse> {
        return try {
            val response = api.getDataSelection(deviceID.orEmpty())
            
            if (response.isSuccessful) {
                // Log the API call URL
                val apiUrl = response.raw().request.url.toString()
                Timber.d("DataSelection/Get API URL: $apiUrl")

                // Log the raw API response
                val responseBody = response.body()
                // Retrofit's body() returns the already-parsed object, so re-serializing it with
                // Gson here only produces the debug log line and does not consume the response.
                if (responseBody != null) {
                    val jsonResponse = Gson().toJson(responseBody)
                    Timber.d("DataSelection/Get API Raw Response: $jsonResponse")
                }
            }
            
            if (response.isSuccessful && response.body() != null) {
                val result = response.body()!!
                // Only an explicit true counts as success. Any other value gives an Error carrying
                // the server's message, or "Unknown error" when that message is null.
                if (result.result == true) {
                    RequestState.Success(result)
                } else {
                    Timber.e("Error getting data selection: ${result.message}")
                    RequestState.Error(result.message ?: "Unknown error")
                }
            } else {
                Timber.e("Error getting data selection: ${response.code()}")
                RequestState.Error("Failed to get data selection: ${response.code()}")
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in getDataSelectionFromServer")
            RequestState.Error("Error getting data selection: ${e.message}")
        }
    }

    override suspend fun addDataSelectionToServer(
        deviceID: Int,
        dataSelections: List<DataSelectionEntity>
    ): RequestState<AddDataSelectionResponse> {
        // Each stored entity becomes one request item, and an empty list still sends a request
        // with zero selections.
        return try {
            // Convert DataSelectionEntity to AddDataSelectionRequest format
            val requestBody = dataSelections.map { dataSelection ->
                // Convert folder type string to int for API
                val folderTypeInt = when (dataSelection.folderType) {
                    "photos" -> 0
                    "videos" -> 1
                    "music" -> 2
                    "documents" -> 3
                    "contacts" -> 4
                    "call_logs" -> 5
                    "messages" -> 6
                    else -> -1
                }
                
                AddDataSelectionRequest.DataSelectionItem(
                    category = dataSelection.folderType,
                    isSelected = dataSelection.isSelected == 1,
                    isFromCamera = dataSelection.onlyFromCamera == 1,
                    type = folderTypeInt
                )
            }
            
            val request = AddDataSelectionRequest(
                deviceId = deviceID,
                dataSelection = requestBody
            )
            
            Timber.d("Calling DataSelection/Add API with device ID: $deviceID and ${requestBody.size} selections")
            
            val response = api.addDataSelection(request)
            
            if (response.isSuccessful && response.body() != null) {
                val result = response.body()!!
                if (result.result == true) {
                    Timber.d("DataSelection/Add API successful: ${result.message}")
                    RequestState.Success(result)
                } else {
                    Timber.e("DataSelection/Add API failed: ${result.message}")
                    RequestState.Error(result.message ?: "Unknown error")
                }
            } else {
                Timber.e("DataSelection/Add API failed with code: ${response.code()}")
                RequestState.Error("Failed to add data selection: ${response.code()}")
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception in addDataSelectionToServer")
            RequestState.Error("Error adding data selection: ${e.message}")
        }
    }

    /**
     * Unlike the server methods, a database failure is logged and then rethrown, so the caller
     * must handle it.
     */
    override suspend fun saveDataSelections(dataSelections: List<DataSelectionEntity>) {
        try {
            dataSelectionDao.insertAllDataSelections(dataSelections)
            Timber.d("Saved ${dataSelections.size} data selections to database")
        } catch (e: Exception) {
            Timber.e(e, "Error saving data selections to database")
            throw e
        }
    }

    /**
     * Hands the DAO's flow straight through, so any emissions depend entirely on DAO behaviour.
     */
    override fun getDataSelectionsFromDatabase(): Flow<List<DataSelectionEntity>> {
        return dataSelectionDao.getAllDataSelections()
    }

    override suspend fun getSelectedDataSelections(): Flow<List<DataSelectionEntity>> {
        // Runs the one-shot DAO query each time the flow is collected and emits the list once. If
        // the query throws, the error is logged and the flow completes without emitting anything.
        return flow {
            val selections = dataSelectionDao.getSelectedDataSelections()
            emit(selections)
        }.catch { e ->
            Timber.e(e, "Error getting selected data selections")
        }
    }
}
