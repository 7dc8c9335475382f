/*
 * Gson request body that sends only the user name, under the key "userName".
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class ForgetPasswordRequest (
    @SerializedName("userName") val userName: String
)
