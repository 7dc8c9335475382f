package com.obrono.gcloudbackup.presentation.restore.model

/**
 * A contact's postal address from the ADR parts of a vCard.
 */
data class ContactAddress(
    val street: String,
    val city: String,
    val region: String,
    val postcode: String,
    val country: String,
    val type: AddressType = AddressType.OTHER,
    val label: String? = null
) {
    /**
     * The non-blank parts in order, comma separated.
     */
    val fullAddress: String
        get() = listOf(street, city, region, postcode, country)
            .filter { it.isNotBlank() }
            .joinToString(", ")
}
