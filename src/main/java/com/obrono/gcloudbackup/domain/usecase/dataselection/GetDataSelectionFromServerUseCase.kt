/*
 * Fetches a device's data selection from the server through the repository. Any thrown Exception
 * becomes a RequestState.Error, so callers always get a RequestState back instead of an exception.
 */
package com.obrono.gcloudbackup.domain.usecase.dataselection

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetDataSelectionResponse
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import javax.inject.Inject
import timber.log.Timber

class GetDataSelectionFromServerUseCase @Inject constructor(
    private val dataSelectionRepository: DataSelectionRepository
) {
    suspend operator fun invoke(deviceID: String?): RequestState<GetDataSelectionResponse> {
        return try {
            Timber.d("Getting data selection from server for device: $deviceID")
            // A null deviceID is passed to the repository unchanged.
            dataSelectionRepository.getDataSelectionFromServer(deviceID)
        } catch (e: Exception) {
            Timber.e(e, "Error in GetDataSelectionFromServerUseCase")
            // If e.message is null, string interpolation inserts the text null into the error
            // message.
            RequestState.Error("Error getting data selection: ${e.message}")
        }
    }
}
