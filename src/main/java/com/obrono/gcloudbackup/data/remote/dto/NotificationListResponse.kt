/*
 * Gson maps one notification list reply: results holds the entries and marker is a string carried
 * beside them. Each entry reuses the DynamicOffer model from the notifications screen, and
 * externalLink is typed Any, so Gson picks its runtime type.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.obrono.gcloudbackup.presentation.notifications.model.DynamicOffer
import com.google.gson.annotations.SerializedName

data class NotificationListResponse(
    @SerializedName("marker")
    var marker: String? = "",
    @SerializedName("results")
    var results: List<Result>? = listOf()
) {
    /**
     * Every field is nullable, so an explicit JSON null replaces the default and readers must
     * still check each value.
     */
    data class Result(
        @SerializedName("created_at")
        var createdAt: Int? = 0,
        @SerializedName("dynamic_offer")
        var dynamicOffer: DynamicOffer? = null,
        @SerializedName("external_link")
        var externalLink: Any? = Any(),
        @SerializedName("icon_url")
        var iconUrl: String? = "",
        @SerializedName("id")
        var id: Int? = 0,
        @SerializedName("message")
        var message: String? = "",
        @SerializedName("seen")
        var seen: Boolean? = false,
        @SerializedName("send_type")
        var sendType: Int? = 0,
        @SerializedName("title")
        var title: String? = "",
        @SerializedName("user_id")
        var userId: Int? = 0
    )
}
