package com.obrono.gcloudbackup.data.remote.dto

/**
 * Request for store products
 */

data class StoreProductsRequest(
    val language: String,
    val type: Int
)
