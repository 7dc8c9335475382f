/*
 * Gson request body that sends a device's data selection as a list of per-category items.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AddDataSelectionRequest(
    @SerializedName("deviceId")
    val deviceId: Int,
    @SerializedName("dataSelection")
    val dataSelection: List<DataSelectionItem>
) {
    /**
     * Each item marks one category as selected or not, flags whether it comes from the camera, and
     * carries an integer type.
     */
    data class DataSelectionItem(
        @SerializedName("category")
        val category: String,
        @SerializedName("isSelected")
        val isSelected: Boolean,
        @SerializedName("isFromCamera")
        val isFromCamera: Boolean,
        @SerializedName("type")
        val type: Int
    )
}
