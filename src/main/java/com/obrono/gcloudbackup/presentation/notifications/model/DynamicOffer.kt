/*
 * Holds one offer's display text, optional image, product id, validity period, countdown flag and
 * action, read by Gson from the capitalised JSON keys named in SerializedName.
 */
package com.obrono.gcloudbackup.presentation.notifications.model

import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key leaves empty text, zero, false or a null image.
 */
@Serializable
data class DynamicOffer(
    @SerializedName("OfferImage")
    val offerImage: String? = null,
    @SerializedName("OfferDescription")
    val offerDescription: String = "",
    @SerializedName("OfferFooterNote")
    val offerFooterNote: String = "",
    @SerializedName("ButtonText")
    val buttonText: String = "",
    @SerializedName("OfferTitle")
    val offerTitle: String = "",
    @SerializedName("ValidityPeriod")
    val validityPeriod: Long = 0,
    @SerializedName("PlanProductID")
    val planProductID: String = "",
    @SerializedName("ShowCountDownTimer")
    val showCountDownTimer: Boolean = false,
    @SerializedName("action")
    val action: Int = 0,
    @SerializedName("actionUrl")
    val actionUrl: String = ""
)
