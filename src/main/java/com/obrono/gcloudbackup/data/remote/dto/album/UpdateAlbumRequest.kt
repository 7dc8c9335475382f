/*
 * Describes an album update that Gson maps to JSON keys, identifying the album by ID and carrying
 * optional changes.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * The name, description and cover file ID default to null, so callers need only pass the fields
 * they change.
 */
data class UpdateAlbumRequest(
    @SerializedName("album_id") val albumId: Long,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("cover_file_id") val coverFileId: Long? = null
)
