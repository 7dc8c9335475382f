/*
 * Fetches the flags for one device by packing the device ID and build number into a request body.
 * It hands that body to the user-data repository and returns the repository's flow of request
 * states as it is.
 */
package com.obrono.gcloudbackup.domain.usecase.user

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsRequestBody
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsResponse
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetUserFlagsUseCase @Inject constructor(
    private val userDataRepository: UserDataRepository
) {
    suspend operator fun invoke(deviceID: String, buildNumber: String): Flow<RequestState<GetUserFlagsResponse>> {
        val requestBody = GetUserFlagsRequestBody(
            deviceID = deviceID,
            buildNumber = buildNumber
        )
        return userDataRepository.getUserFlags(requestBody)
    }

}
