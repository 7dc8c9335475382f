/*
 * Sets `loadState` to Parsing with the IntRef's current value first and 0 second, unlike the count
 * update, which repeats the value in both positions.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import com.obrono.gcloudbackup.presentation.restore.model.ContactPreviewLoadState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.update

internal class ParseProgressStartUpdate {
    fun run(
        viewModel: ContactPreviewViewModel,
        count: Ref.IntRef,
    ) {
        viewModel._uiState.update {
            it.copy(loadState = ContactPreviewLoadState.Parsing(count.element, 0))
        }
    }
}
