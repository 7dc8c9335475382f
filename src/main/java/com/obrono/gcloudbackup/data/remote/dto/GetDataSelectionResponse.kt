package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Gson can build this through the no-arg constructor and keeps the
 * defaults for missing keys; an explicit JSON null still overwrites them, hence the nullable
 * types.
 */
data class GetDataSelectionResponse(

    @SerializedName("data")
    var data: List<DataSelectionItem>? = listOf(),

    @SerializedName("error_code")
    var errorCode: Int? = 0,

    @SerializedName("message")
    var message: String? = "",

    @SerializedName("result")
    var result: Boolean? = false
) {

    /**
     * Configuration for data selection
     */
    data class DataSelectionItem(

        @SerializedName("type")
        var id: Int? = 0,

        @SerializedName("category")
        var folderType: String? = "",

        @SerializedName("isSelected")
        var isSelectedBool: Boolean? = false,

        @SerializedName("isFromCamera")
        var onlyFromCameraBool: Boolean? = false

    ) {

        /**
         * Is Selected, as 1 or 0 (null counts as not selected)
         */
        fun isSelected(): Int {
            // Comparing with true avoids a null-pointer failure on a JSON null.
            return if (isSelectedBool == true) 1 else 0
        }

        /**
         * Is only From Camera, as 1 or 0 (null counts as false)
         */
        fun getOnlyFromCamera(): Int {
            return if (onlyFromCameraBool == true) 1 else 0
        }
    }
}
