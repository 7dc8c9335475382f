package com.obrono.gcloudbackup.domain.model

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UserInfoCacheTest {
    private fun cache(expired: Boolean?, status: Int?, registered: Boolean = true) = UserInfoCache(
        userInfo = FullUserInfoResponse(
            data = FullUserInfoResponse.Data(
                user = FullUserInfoResponse.Data.User(isAccountExpired = expired, userStatus = status)
            )
        ),
        hasColdJobs = false,
        deviceRegistered = registered,
        lastResponseHash = "hash"
    )

    @Test
    fun expiredOrDisabledAccountIsNotActive() {
        assertTrue(cache(expired = false, status = 1).isAccountActive())
        assertFalse(cache(expired = true, status = 1).isAccountActive())
        assertFalse(cache(expired = false, status = 0).isAccountActive())
        // unknown values do not lock the user out
        assertTrue(cache(expired = null, status = null).isAccountActive())
        assertFalse(cache(expired = false, status = 1, registered = false).hasEssentialData())
    }
}
