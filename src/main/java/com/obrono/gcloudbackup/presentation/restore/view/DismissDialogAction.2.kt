package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

/**
 * Implements () -> Unit so an instance can be passed straight as a click callback.
 */
internal class DismissDialogAction(
    private val viewModel: MessagesRestoreViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissDialog()
    }
}
