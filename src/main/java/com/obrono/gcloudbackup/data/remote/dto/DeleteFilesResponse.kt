/*
 * Response to a file deletion, with counts of deleted and failed files, per-file error strings and
 * a nextMarker.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class DeleteFilesResponse(
    @SerializedName("result")       val result: Boolean   = false,
    @SerializedName("message")      val message: String?  = null,
    @SerializedName("error_code")   val errorCode: Int    = -1,
    @SerializedName("nextMarker")   val nextMarker: String? = null,
    @SerializedName("deletedCount") val deletedCount: Int = 0,
    @SerializedName("failedCount")  val failedCount: Int  = 0,
    @SerializedName("errors")       val errors: List<String> = emptyList()
) {
    /**
     * True only when result is true and errorCode is 0, so result true with errorCode 5 gives
     * false.
     */
    val success: Boolean get() = result && errorCode == 0
}
