package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Year header item
 */
private class YearHeaderItem(private val year: Int?) {
    @Composable
    fun LazyItemScope.invoke() {
        // Throws NullPointerException when year is null, so callers must pass a year.
        YearHeader(year!!)
    }
}
