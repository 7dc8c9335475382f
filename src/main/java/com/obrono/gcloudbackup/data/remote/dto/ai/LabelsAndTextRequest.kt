/*
 * Sends one file's labels and the text found in its image for a device; either part may be null.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class LabelsAndTextRequest(
    @SerializedName("file_id")
    val fileId: Long,
    @SerializedName("device_id")
    val deviceId: Int,
    @SerializedName("labels")
    val labels: LabelsData?,
    @SerializedName("image_text")
    val imageText: String?
)
