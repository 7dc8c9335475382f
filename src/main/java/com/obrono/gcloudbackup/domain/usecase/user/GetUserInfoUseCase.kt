/*
 * Loads the user's info by delegating to the repository and returns a single RequestState result
 * rather than a flow. The info type defaults to ALL, so callers may omit it.
 */
package com.obrono.gcloudbackup.domain.usecase.user

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.repository.UserInfoType
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import javax.inject.Inject

class GetUserInfoUseCase @Inject constructor(
    private val userDataRepository: UserDataRepository
) {
    suspend operator fun invoke(
        infoType: UserInfoType = UserInfoType.ALL
    ): RequestState<FullUserInfoResponse> =
        userDataRepository.getUserInfo(infoType)
}
