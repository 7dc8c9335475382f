package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Response to removing items from an album.
 */
data class RemoveItemsFromAlbumResponse(
    @SerializedName("removed_count") val removedCount: Int
)
