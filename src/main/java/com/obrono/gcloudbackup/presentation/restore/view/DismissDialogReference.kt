/*
 * Wraps the view model's dismissDialog as a plain () -> Unit callback.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel

internal class DismissDialogReference(
    private val viewModel: CallLogsRestoreViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissDialog()
    }
}
