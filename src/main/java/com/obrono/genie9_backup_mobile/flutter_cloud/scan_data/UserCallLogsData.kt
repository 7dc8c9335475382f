/*
 * Holds one call-log entry as six mutable string fields, each mapped by Gson to a JSON key of the
 * same name. The Kotlin constructor defaults every field to an empty string.
 */
package com.obrono.genie9_backup_mobile.flutter_cloud.scan_data

import com.google.gson.annotations.SerializedName

data class UserCallLogsData(
    @SerializedName("sADDRESS")
    var sADDRESS: String = "",
    @SerializedName("sDATE")
    var sDATE: String = "",
    @SerializedName("sDISPLAYNAME")
    var sDISPLAYNAME: String = "",
    @SerializedName("sDURATION")
    var sDURATION: String = "",
    @SerializedName("sID")
    var sID: String = "",
    @SerializedName("sTYPE")
    var sTYPE: String = ""
)
