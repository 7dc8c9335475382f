/*
 * Request body that sends the referral code under the key referral_code.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class JoinFamilyPlanRequest(
    @SerializedName("referral_code") val referralCode: String
)
