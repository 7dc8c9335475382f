/*
 * Holds the store-products reply as parsed by Gson: a result flag, an error code and a message,
 * plus a Data object that splits products into Monthly and Yearly lists read from capitalised JSON
 * keys.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor and keys missing
 * from the JSON keep these defaults, while an explicit JSON null still sets null.
 */
data class StoreProductsResponse(

    @SerializedName("data")
    var data: Data? = Data(),

    @SerializedName("error_code")
    var errorCode: Int? = 0,

    @SerializedName("message")
    var message: String? = "",

    @SerializedName("result")
    var result: Boolean? = false

) {
    data class Data(

        @SerializedName("Monthly")
        var monthly: List<Monthly>? = emptyList(),

        @SerializedName("Yearly")
        var yearly: List<Yearly>? = emptyList()

    ) {
        /**
         * Monthly and Yearly have identical fields, and displayOrder stays null when the server
         * omits it.
         */
        data class Monthly(

            @SerializedName("description")
            var description: String? = null,

            @SerializedName("display_order")
            var displayOrder: Int? = null,

            @SerializedName("name")
            var name: String? = "",

            @SerializedName("storeId")
            var storeId: String? = "",

            @SerializedName("type")
            var type: String? = ""
        )

        data class Yearly(

            @SerializedName("description")
            var description: String? = null,

            @SerializedName("display_order")
            var displayOrder: Int? = null,

            @SerializedName("name")
            var name: String? = "",

            @SerializedName("storeId")
            var storeId: String? = "",

            @SerializedName("type")
            var type: String? = ""

        )
    }

}
