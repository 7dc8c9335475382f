package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel

/**
 * Forwards every invocation to dismissDialog and holds no other state.
 */
private class DismissDialogAction(
    private val viewModel: ContactsRestoreViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissDialog()
}
