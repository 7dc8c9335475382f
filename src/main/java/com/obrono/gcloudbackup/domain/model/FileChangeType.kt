package com.obrono.gcloudbackup.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Represents the type of change that can be tracked for a file
 */
enum class FileChangeType(
    @SerializedName("value")
    val value: Int
) {
    /**
     * Gson maps these constants by their annotation strings, not by value; an unknown string reads
     * as null.
     */
    @SerializedName("0")
    DELETE(0),
    @SerializedName("1")
    ADD_TO_FAVORITE(1),
    @SerializedName("2")
    REMOVE_FROM_FAVORITE(2),
    @SerializedName("5")
    COLD_STORAGE_RESTORED(5)
}
