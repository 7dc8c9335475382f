/*
 * Exposes the view model's clearRestoreError as a suspending, function-like object through the
 * invoke operator.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

internal class ClearRestoreErrorAction(
    private val viewModel: MessagesRestoreViewModel,
) {
    suspend operator fun invoke() {
        viewModel.clearRestoreError()
    }
}
