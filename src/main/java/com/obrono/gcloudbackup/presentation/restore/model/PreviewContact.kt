package com.obrono.gcloudbackup.presentation.restore.model

import android.util.Base64

/**
 * One contact of a contacts backup, as the preview parser builds it. index is its position in the
 * parsed list.
 */
data class PreviewContact(
    val index: Int = 0,
    val displayName: String,
    val phones: List<ContactPhone> = emptyList(),
    val emails: List<ContactEmail> = emptyList(),
    val addresses: List<ContactAddress> = emptyList(),
    val organization: String? = null,
    val title: String? = null,
    val photoUri: String? = null,
    val photoBase64: String? = null,
    val jobTitle: String? = null,
    val alsoKnownAs: String? = null,
    val customLabels: List<ContactCustomLabel> = emptyList(),
    val namePrefix: String? = null,
    val firstName: String? = null,
    val middleName: String? = null,
    val lastName: String? = null,
    val nameSuffix: String? = null,
    val phoneticFirstName: String? = null,
    val phoneticMiddleName: String? = null,
    val phoneticLastName: String? = null,
    val birthday: String? = null,
    val note: String? = null
) {
    val phoneNumbers: List<String>
        get() = phones.map { it.number }

    val emailAddresses: List<ContactEmail>
        get() = emails

    /**
     * The photo's bytes from its Base64 text; null when there is none or it does not decode.
     */
    val photoData: ByteArray?
        get() = photoBase64?.let {
            try {
                Base64.decode(it, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                null
            }
        }

    val hasPhoto: Boolean
        get() = !photoBase64.isNullOrEmpty()

    /**
     * The custom-labelled URLs, each under its own label.
     */
    val websiteEntries: List<Website>
        get() = customLabels
            .filter { it.type == "url" && it.value.isNotBlank() }
            .map { Website(it.value, WebsiteType.CUSTOM, it.label) }

    val websites: List<String>
        get() = websiteEntries.map { it.url }

    /**
     * The custom-labelled dates, each under its own label.
     */
    val dateEntries: List<DateEntry>
        get() = customLabels
            .filter { it.type == "date" && it.value.isNotBlank() }
            .map { DateEntry(it.value, DateType.CUSTOM, it.label) }
}
