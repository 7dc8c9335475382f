/*
 * Lets a lazy list row draw the header for one month group by invoking this object.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MonthHeaderItem(private val monthGroup: MonthGroup) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MonthHeader(month = monthGroup.month)
    }
}
