/*
 * One face found in a file: id, optional name and thumbnail URL, boundaries, primary and hidden
 * flags, relation code and the id of its matching face.
 */
package com.obrono.gcloudbackup.data.remote.dto.ai

import com.google.gson.annotations.SerializedName

data class FileFaceDto(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String?,
    @SerializedName("boundaries") val boundaries: BoundariesDto,
    @SerializedName("is_primary") val isPrimary: Boolean,
    @SerializedName("matching_face") val matchingFace: Long,
    @SerializedName("hidden") val hidden: Boolean,
    @SerializedName("relation") val relation: Int,
    @SerializedName("thumb_url") val thumbUrl: String?
)
