/*
 * Selection callback for one restore item that ignores the passed checked state and asks the view
 * model to toggle that item's selection by id.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

internal class MessageSelectionToggle(private val viewModel: MessagesRestoreViewModel, private val item: RestoreItem) : (Boolean) -> Unit {
    override operator fun invoke(selected: Boolean) {
        viewModel.toggleItemSelection(item.id)
    }
}
