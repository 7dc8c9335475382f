/*
 * Handles a tap on a restorable contact file as a no-argument callback. Items above the size
 * threshold are stored as the selected file and open the restore-actions bottom sheet. Smaller
 * items navigate straight to the contact preview screen.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState
import androidx.navigation.NavController

import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

import timber.log.Timber

internal class ContactFileClick(
    private val item: RestoreItem,
    private val navController: NavController,
    private val selectedContactFile: MutableState<RestoreItem?>,
    private val showRestoreActionsBottomSheet: MutableState<Boolean>
) : Function0<Unit> {
    override operator fun invoke() {
        Timber.Forest.d("Contact file clicked: ${item.id} - ${item.name}, size: ${item.size}")
        // The test is strictly greater than, so an item of exactly 50971520 bytes still goes to
        // the preview.
        if (item.size > 50971520L) {
            Timber.Forest.d("File too large for preview (${item.size} > 50971520), showing bottom sheet")
            selectedContactFile.value = item
            showRestoreActionsBottomSheet.value = true
        } else {
            Timber.Forest.d("File size OK, navigating to preview screen")
            navController.navigate(Screen.ContactPreview(item.id.toLong(), item.name, item.size))
        }
    }
}
