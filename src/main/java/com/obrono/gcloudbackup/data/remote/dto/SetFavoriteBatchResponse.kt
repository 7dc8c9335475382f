/*
 * Gson model of the reply to a batch favorite request: a required result flag, and an optional
 * message, error code, processed and total counts, and list of files that failed.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SetFavoriteBatchResponse(
    @SerializedName("result")
    val result: Boolean,
    @SerializedName("message")
    val message: String? = null,
    @SerializedName("error_code")
    val errorCode: Int? = null,
    @SerializedName("processed_count")
    val processedCount: Int? = null,
    @SerializedName("total_files")
    val totalFiles: Int? = null,
    @SerializedName("failed_files")
    val failedFiles: List<BatchFavoriteFailedItem>? = null
) {
    /** Same value as [result]. */
    val success: Boolean get() = result
}
