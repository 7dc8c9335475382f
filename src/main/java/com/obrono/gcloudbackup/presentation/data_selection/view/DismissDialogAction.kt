/*
 * Wraps the view model's dialog dismissal in a callable object that is invoked like a plain
 * function.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.DataSelectionViewModel

internal class DismissDialogAction(
    private val viewModel: DataSelectionViewModel
) {

    operator fun invoke() {
        viewModel.dismissDialog()
    }
}
