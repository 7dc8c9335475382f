/*
 * Request body that adds a list of file IDs to one album, where coverFileId is optional and
 * defaults to null.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

data class AddItemsToAlbumRequest(
    @SerializedName("album_id") val albumId: Long,
    @SerializedName("file_ids") val fileIds: List<Long>,
    @SerializedName("cover_file_id") val coverFileId: Long? = null
)
