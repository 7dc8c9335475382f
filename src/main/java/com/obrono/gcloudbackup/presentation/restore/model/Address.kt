/*
 * Holds one full address string; type defaults to OTHER and label to null.
 */
package com.obrono.gcloudbackup.presentation.restore.model

data class Address(
    val fullAddress: String,
    val type: AddressType = AddressType.OTHER,
    val label: String? = null
)
