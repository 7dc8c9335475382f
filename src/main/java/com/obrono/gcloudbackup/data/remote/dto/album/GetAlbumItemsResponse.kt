/*
 * Maps the JSON reply that lists an album's files, with status fields and a list of items.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

/**
 * Unlike GetAlbumChangesResponse, nextMarker here is nullable.
 */
data class GetAlbumItemsResponse(
    @SerializedName("message")
    val message: String,

    @SerializedName("error_code")
    val errorCode: Int,

    @SerializedName("result")
    val result: Boolean,

    @SerializedName("nextMarker")
    val nextMarker: String? = null,

    @SerializedName("items")
    val items: List<AlbumFileItem> = emptyList()
)
