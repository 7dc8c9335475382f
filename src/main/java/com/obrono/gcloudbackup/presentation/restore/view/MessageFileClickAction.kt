/*
 * Handles a click on a message backup item: items over the size limit open the restore-actions
 * bottom sheet instead of a preview, and all others navigate to the message preview screen.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.navigation.NavController

import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem

import timber.log.Timber

/**
 * Implements a no-argument function type, so an instance can be passed directly wherever a click
 * lambda is expected.
 */
internal class MessageFileClickAction(private val item: RestoreItem, private val navController: NavController, private val selectedMessageFile: androidx.compose.runtime.MutableState<RestoreItem?>, private val showRestoreActionsBottomSheet: androidx.compose.runtime.MutableState<Boolean>) : () -> Unit {
    override operator fun invoke() {
        Timber.d("Message file clicked: ${item.id} - ${item.name}, size: ${item.size}")

        // Check file size before opening preview
        val maxPreviewSize = 50971520L
        // The comparison is strict, so an item whose size equals the limit still opens the
        // preview.
        if (item.size > maxPreviewSize) {
            Timber.d("File too large for preview (${item.size} > $maxPreviewSize), showing bottom sheet")
            selectedMessageFile.value = item
            showRestoreActionsBottomSheet.value = true
        } else {
            Timber.d("File size OK, navigating to preview screen")
            navController.navigate(
                Screen.MessagePreview(
                    fileId = item.id.toLong(),
                    fileName = item.name,
                    fileSize = item.size.toLong()
                )
            )
        }
    }
}
