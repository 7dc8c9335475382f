package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * One row of the contact detail list, drawn in its lazy item scope.
 */
interface ContactDetailItem {
    @Composable
    operator fun invoke(scope: LazyItemScope)
}
