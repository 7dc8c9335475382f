package com.obrono.gcloudbackup.data.remote.dto

/**
 * Product offered in the store
 */
data class StoreProduct(
    val id: String,
    val title: String,
    val description: String,
    val price: String,
    val rawPrice: String,
    val currencyCode: String,
    val currencySymbol: String,
    val hasDiscount: Boolean,
    val discountPrice: String?,
    val discountPercentage: Int?,
    val offerPeriod: String,
    val type: String,
    val features: List<String>,
    val isPopular: Boolean,
    val isBestValue: Boolean,
    val introductoryPrice: String? = null,
    val introductoryPeriod: String? = null,
    val regularPrice: String? = null,
    // Defaults to Int.MAX_VALUE when no order is given
    val displayOrder: Int = Int.MAX_VALUE
)
