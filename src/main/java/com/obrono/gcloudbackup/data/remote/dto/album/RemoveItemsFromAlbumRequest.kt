package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Request to remove items from an album
 */
data class RemoveItemsFromAlbumRequest(
    @SerializedName("album_id") val albumId: Long,
    @SerializedName("file_ids") val fileIds: List<Long>
)
