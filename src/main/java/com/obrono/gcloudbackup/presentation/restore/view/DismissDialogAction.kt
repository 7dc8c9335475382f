/*
 * Two no-argument callables that dismiss a dialog by calling dismissDialog on the view model they
 * hold, one for the contacts restore screen and one for the messages one.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

internal class ContactsDismissDialogAction(
    private val viewModel: ContactsRestoreViewModel,
) : () -> Unit {
    override fun invoke() = viewModel.dismissDialog()
}

internal class DismissDialogAction(
    private val viewModel: MessagesRestoreViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.dismissDialog()
    }
}
