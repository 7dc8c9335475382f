package com.obrono.gcloudbackup.presentation.restore.model

/**
 * A custom-labelled vCard field (X-ABLabel): type is "url", "date" or "custom".
 */
data class ContactCustomLabel(
    val label: String,
    val value: String,
    val type: String
)
