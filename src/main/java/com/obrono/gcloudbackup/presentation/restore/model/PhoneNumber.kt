package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Phone number with type information.
 */
data class PhoneNumber(
    val number: String,
    val type: PhoneType = PhoneType.OTHER,
    val label: String? = null
)
