/*
 * Groups restore items under a month label and its month number.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

data class MonthGroup(
    val month: String,
    val monthNumber: Int,
    val items: List<RestoreItem>
)
