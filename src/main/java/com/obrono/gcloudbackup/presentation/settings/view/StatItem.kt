/*
 * Holds one statistic as three display strings, so its number is kept as preformatted text.
 */
package com.obrono.gcloudbackup.presentation.settings.view

data class StatItem(
    val number: String,
    val label: String,
    val emoji: String
)
