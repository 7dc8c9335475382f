/*
 * Wraps a year header as a grid item whose entry point passes the stored year straight to
 * YearHeader.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

/** LazyGrid slot for [YearHeader]. */
internal class YearHeaderItem(
    private val year: String
) {
    @Composable
    operator fun invoke(item: LazyGridItemScope) {
        YearHeader(year = year)
    }
}
