/*
 * Holds one email address, typed OTHER and unlabeled unless given.
 */
package com.obrono.gcloudbackup.presentation.restore.model

data class Email(
    val address: String,
    val type: EmailType = EmailType.OTHER,
    val label: String? = null,
)
