/*
 * Gson serializes this as a JSON object whose user key nests loginMethod, password and userName
 * strings, each defaulting to empty.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class loginRequestBody(
    @SerializedName("user")
    var user: User=User()
){
    data class User(
        @SerializedName("loginMethod")
        var loginMethod: String = "",
        @SerializedName("password")
        var password: String = "",
        @SerializedName("userName")
        var userName: String = ""
    )
}
