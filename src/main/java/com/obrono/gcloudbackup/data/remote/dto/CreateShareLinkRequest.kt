/*
 * Carries the ids of the files to share as a JSON file_ids array.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CreateShareLinkRequest(
    @SerializedName("file_ids") val fileIds: List<Long>
)
