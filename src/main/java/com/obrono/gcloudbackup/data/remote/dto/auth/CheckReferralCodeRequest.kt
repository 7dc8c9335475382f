/*
 * Gson request body pairing a referral code with its source, which is sent under the key
 * "referralcodesource".
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class CheckReferralCodeRequest (
    @SerializedName("referralCode")
    val referralCode: String,
    @SerializedName("referralcodesource")
    val referralCodeSource: String
)
