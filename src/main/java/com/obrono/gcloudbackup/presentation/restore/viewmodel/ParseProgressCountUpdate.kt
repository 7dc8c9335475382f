/*
 * Sets `loadState` to Parsing with the IntRef's current value in both positions, reading the count
 * at call time rather than capturing it earlier.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

internal class ParseProgressCountUpdate {
    fun run(
        viewModel: ContactPreviewViewModel,
        count: Ref.IntRef,
    ) {
        viewModel._uiState.update {
            it.copy(loadState = ContactPreviewLoadState.Parsing(count.element, count.element))
        }
    }
}
