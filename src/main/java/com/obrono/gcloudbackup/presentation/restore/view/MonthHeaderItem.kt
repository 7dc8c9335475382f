package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Month header item
 */
private class MonthHeaderItem(private val monthGroup: MonthGroup) {
    @Composable
    fun LazyItemScope.invoke() {
        // Only the month of the group is used for the header.
        MonthHeader(
            month = monthGroup.month,
        )
    }
}
