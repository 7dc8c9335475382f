/*
 * Gson request body that sends a list of files under the "files" key.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SetFavoriteBatchRequestBody(
    @SerializedName("files")
    val files: List<BatchFavoriteFileItem>
)
