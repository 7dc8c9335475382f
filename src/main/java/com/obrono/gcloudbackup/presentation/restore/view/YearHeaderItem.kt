/*
 * Draws a year header as a lazy list row; invoking it with a null year throws.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class YearHeaderItem(private val year: Int?) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        YearHeader(year = year!!)
    }
}
