package com.obrono.gcloudbackup.data.remote.dto

import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile
import com.google.gson.annotations.SerializedName

/**
 * Represents a file within a Share item preview
 */

data class SharedItemPreviewFileDto(
    @SerializedName("id")
    val id: Long,

    @SerializedName("name")
    val name: String,

    @SerializedName("fileType")
    val type: Int,

    @SerializedName("smallThumb")
    val smallThumb: String? = null,

    @SerializedName("largeThumb")
    val largeThumb: String? = null,

    @SerializedName("videoThumb")
    val videoThumb: String? = null
) {
    /**
     * Copies each field unchanged into SharedItemPreviewFile, so the three thumbnail strings stay
     * null when they are null here.
     */
    fun toDomain(): SharedItemPreviewFile {
        return SharedItemPreviewFile(
            id = id,
            name = name,
            type = type,
            smallThumb = smallThumb,
            largeThumb = largeThumb,
            videoThumb = videoThumb
        )
    }
}
