/*
 * Describes one text message for Gson to map to and from JSON, with each property bound to an
 * upper-case key prefixed by "s".
 */
package com.obrono.genie9_backup_mobile.flutter_cloud.scan_data

import com.google.gson.annotations.SerializedName

/**
 * Every value, including date, read flag, status and type, is held as a String, so callers must
 * parse numbers or flags themselves.
 */
data class UserMessagesData(
        @SerializedName("sADDRESS") val address: String,
        @SerializedName("sBODY") val body: String,
        @SerializedName("sDATE") val date: String,
        @SerializedName("sDISPLAYNAME") val displayName: String,
        @SerializedName("sID") val id: String,
        @SerializedName("sPERSON") val person: String,
        @SerializedName("sPROTOCOL") val protocol: String,
        @SerializedName("sREAD") val read: String,
        @SerializedName("sSERVICE_CENTER") val serviceCenter: String,
        @SerializedName("sSTATUS") val status: String,
        @SerializedName("sTHREAD_ID") val threadId: String,
        @SerializedName("sTYPE") val type: String
)
