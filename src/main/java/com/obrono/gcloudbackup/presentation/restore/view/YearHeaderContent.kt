/*
 * Wraps a year as composable content for one lazy-list item and renders its year header, ignoring
 * the LazyItemScope.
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

internal class YearHeaderContent(private val year: Int?) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // The year must be non-null here; a null year throws NullPointerException when the item is
        // composed.
        YearHeader(year!!)
    }
}
