package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3

/**
 * Renders one year header inside a lazy list item. year must be non-null when this item is
 * emitted.
 */
internal class YearHeaderContent(private val year: Int?) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(scope: LazyItemScope, composer: Composer, i: Int) {
        sourceInformation(composer, "C412@19944L23:ContactsRestoreScreen.kt#nwhv9t")
        // When no inputs changed and the composer allows skipping, the previous output is reused.
        if ((i and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1318769260, i, -1, "com.obrono.gcloudbackup.presentation.restore.view.ContactsRestoreScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ContactsRestoreScreen.kt:412)")
        }
        // year!! throws NullPointerException if a null year reaches this item.
        YearHeader(year!!, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
