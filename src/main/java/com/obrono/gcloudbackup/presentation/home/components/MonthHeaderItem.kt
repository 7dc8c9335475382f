/*
 * Wraps a month header as a grid item whose composable entry point forwards the stored month key
 * and year to MonthHeader unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** LazyGrid slot for [MonthHeader]. */
internal class MonthHeaderItem(
    private val monthKey: String,
    private val year: String
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        MonthHeader(
            monthKey = monthKey,
            year = year
        )
    }
}
