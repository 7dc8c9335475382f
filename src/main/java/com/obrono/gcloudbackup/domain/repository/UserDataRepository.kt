/*
 * Declares the user-account data contract: loading user info and flags, saving device records
 * locally, adding reward space, clearing a device's forced resync and checking referral codes.
 * One-shot calls return a RequestState directly, while flags and rewards come back as a Flow of
 * RequestState values.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.AddRewardsSpaceResponse
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsRequestBody
import com.obrono.gcloudbackup.data.remote.dto.GetUserFlagsResponse
import com.obrono.gcloudbackup.data.remote.dto.RewardsRequestModel
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.data.repository.UserInfoType
import kotlinx.coroutines.flow.Flow

interface UserDataRepository {
    /**
     * A call with no arguments asks for UserInfoType.ALL and passes no device id.
     */
    suspend fun getUserInfo(
        infoType: UserInfoType = UserInfoType.ALL,
        deviceId: String? = null
    ): RequestState<FullUserInfoResponse>

    suspend fun getUserFlags(requestBody: GetUserFlagsRequestBody): Flow<RequestState<GetUserFlagsResponse>>

    /**
     * Both the machine entries and currentDeviceId may be null, so implementations must accept
     * null items.
     */
    suspend fun saveDevicesToLocalDb(machines: List<FullUserInfoResponse.Data.Machine?>, currentDeviceId: String?)

    suspend fun addRewardsSpace(request: RewardsRequestModel): Flow<RequestState<AddRewardsSpaceResponse>>

    suspend fun removeForceResync(deviceId: Int): RequestState<Unit>

    suspend fun checkReferralCode(referralCode: String): RequestState<DefaultResponse>
}
