package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.CallLogsRestoreViewModel

import timber.log.Timber

/**
 * Call log item action
 */
internal class CallLogClickAction(
    private val item: RestoreItem,
    private val viewModel: CallLogsRestoreViewModel,
    private val navController: NavController,
    private val selectedCallLogFile: MutableState<RestoreItem?>,
    private val showRestoreActionsBottomSheet: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        Timber.d("Call log file clicked: ${item.id} - ${item.name}, size: ${item.size}")
        
        // Check file size before opening preview
        if (item.size > 50971520L) {
            // A file of exactly the limit size still goes to the preview.
            Timber.d("File too large for preview (${item.size} > 50971520), showing bottom sheet")
            // Restore state is cleared before the sheet opens for this item.
            viewModel.clearRestoreState()
            // Set the item before raising the flag so the sheet sees it when shown.
            selectedCallLogFile.value = item
            showRestoreActionsBottomSheet.value = true
            // Returning here keeps oversized files out of the preview screen.
            return
        }
        
        // Files within the size limit open in the preview screen
        Timber.d("File size OK, navigating to preview screen")
        // The id is passed as a Long with the name and size.
        navController.navigate(Screen.CallLogPreview(item.id.toLong(), item.name, item.size))
    }
}

/** Click action of one call-log backup of the list. */
internal fun callLogItemClickAction(
    item: RestoreItem,
    viewModel: CallLogsRestoreViewModel,
    navController: NavController,
    selectedCallLogFile: MutableState<RestoreItem?>,
    showRestoreActionsBottomSheet: MutableState<Boolean>
): () -> Unit = CallLogClickAction(item, viewModel, navController, selectedCallLogFile, showRestoreActionsBottomSheet)

/** A call-log backup of the list (the last of its month included). */
@Composable
internal fun CallLogItemCard(item: RestoreItem, isLastInGroup: Boolean, onItemClick: () -> Unit) {
    RestoreItemCard(item = item, onClick = onItemClick)
}
