/*
 * Reply to an add-to-album call, with added and skipped counts, the matching file ID lists and a
 * total processed.
 */
package com.obrono.gcloudbackup.data.remote.dto.album

import com.google.gson.annotations.SerializedName

data class AddItemsToAlbumResponse(
    @SerializedName("added_count") val addedCount: Int,
    @SerializedName("skipped_count") val skippedCount: Int,
    @SerializedName("added_items") val addedItems: List<Long>,
    @SerializedName("skipped_items") val skippedItems: List<Long>,
    @SerializedName("total_processed") val totalProcessed: Int
)
