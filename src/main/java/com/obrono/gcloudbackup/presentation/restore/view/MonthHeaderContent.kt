package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/**
 * Renders the month header for one MonthGroup inside a lazy list item.
 */
internal class MonthHeaderContent(private val monthGroup: MonthGroup) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, i: Int) {
        sourceInformation(composer, "C419@20326L37:ContactsRestoreScreen.kt#nwhv9t")
        // With unchanged inputs and a composer that allows skipping, the whole group is skipped
        // and nothing is redrawn.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(405990192, i, -1, "com.obrono.gcloudbackup.presentation.restore.view.ContactsRestoreScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactsRestoreScreen.kt:419)")
        }
        // Only the group's month is shown.
        MonthHeader(monthGroup.month, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
