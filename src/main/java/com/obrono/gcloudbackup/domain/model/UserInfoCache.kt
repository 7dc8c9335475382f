/*
 * Wraps a user-info response with device and job flags, a response hash and a creation time, and
 * answers readiness, device-lookup and account-status checks on it; copy() keeps the original
 * timestamp unless a new one is passed.
 */
package com.obrono.gcloudbackup.domain.model

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

data class UserInfoCache(
    val userInfo: FullUserInfoResponse,
    val hasColdJobs: Boolean,
    val deviceRegistered: Boolean,
    val lastResponseHash: String,
    val timestamp: Long = System.currentTimeMillis()
) {
    /**
     * True only with a user, a machine list (even an empty one) and deviceRegistered set.
     */
    fun hasEssentialData(): Boolean {
        return userInfo.data?.user != null &&
               userInfo.data?.machines != null &&
               deviceRegistered
    }

    /**
     * First machine whose imei or sn equals deviceId; null entries never match, and a missing list
     * or no match gives null.
     */
    fun getCurrentDevice(deviceId: String): FullUserInfoResponse.Data.Machine? {
        return userInfo.data?.machines?.find {
            it?.imei == deviceId || it?.sn == deviceId
        }
    }

    /**
     * The account counts as active unless isAccountExpired is exactly true or userStatus is
     * exactly 0.
     */
    fun isAccountActive(): Boolean {
        val user = userInfo.data?.user
        return user != null && user.isAccountExpired != true && user.userStatus != 0
    }
}
