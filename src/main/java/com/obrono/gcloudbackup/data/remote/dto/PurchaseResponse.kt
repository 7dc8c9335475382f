/*
 * Pairs a success flag and message with an optional PurchaseData record that may be null.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class PurchaseResponse(
    val success: Boolean,
    val message: String,
    val data: PurchaseData?
)
