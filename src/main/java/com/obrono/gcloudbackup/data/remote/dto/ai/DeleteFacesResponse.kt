/*
 * Gson-mapped reply to a face deletion, counting removed and failed faces beside an error code and
 * result flag.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class DeleteFacesResponse(
    @SerializedName("deleted_count")
    val deletedCount: Int,

    @SerializedName("failed_count")
    val failedCount: Int,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean
)
