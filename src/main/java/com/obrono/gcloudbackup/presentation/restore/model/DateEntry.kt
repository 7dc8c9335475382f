/*
 * Holds one date value, typed OTHER and unlabeled unless given.
 */
package com.obrono.gcloudbackup.presentation.restore.model

data class DateEntry(
    val value: String,
    val type: DateType = DateType.OTHER,
    val label: String? = null,
)
