/*
 * Wraps a month group as composable content for one lazy-list item and renders that group's month
 * header; the LazyItemScope passed in by the list is accepted but never used.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

internal class MonthHeaderContent(private val monthGroup: MonthGroup) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        MonthHeader(monthGroup.month)
    }
}
