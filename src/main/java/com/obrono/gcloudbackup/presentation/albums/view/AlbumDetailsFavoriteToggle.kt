/*
 * Toggles the favorite flag on the selected photos and reports the outcome in a slide-in
 * notification, whose state the caller holds in MutableState holders. It keeps only the selected
 * photos whose flag would actually change. It then either shows a no-change notice or has the view
 * model update those photos and waits for the result. Result and error notices are built on the
 * main dispatcher, and processingAction is cleared on every exit.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * When shouldShowUnfavorite is true, favorites are being removed; when false, they are being
 * added.
 */
internal suspend fun albumDetailsFavoriteToggle(
    viewModel: AlbumDetailsViewModel,
    shouldShowUnfavorite: Boolean,
    context: Context,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    processingAction: MutableState<String?>
) {
    try {
        val selectedFiles = viewModel.getSelectedFiles()
        // isFavorite: 1 = favorite, 0 = not favorite
        val filesToChange = if (shouldShowUnfavorite) {
            // Example: unfavoriting a selection flagged 1, 0, 1 keeps only the two photos flagged
            // 1.
            selectedFiles.filter { it.isFavorite == 1 }
        } else {
            selectedFiles.filter { it.isFavorite == 0 }
        }
        // If nothing is selected, or every photo already has the target state, no update is
        // requested and a success-styled notice is shown.
        if (filesToChange.isEmpty()) {
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = context.getString(R.string.no_changes_needed),
                isSuccess = true,
                icon = Icons.Default.Star
            )
        } else {
            Timber.d("AlbumDetailsScreen: Processing ${filesToChange.size} photos for favorite action")
            // targetFavoriteState is the inverse of shouldShowUnfavorite.
            val result = viewModel.updatePhotosAndWaitForResult(
                photos = filesToChange,
                targetFavoriteState = !shouldShowUnfavorite
            )
            // Reporting switches to the main dispatcher, whatever dispatcher this suspend function
            // was called on.
            withContext(Dispatchers.Main) {
                favoriteResultNotification(
                    result = result,
                    shouldShowUnfavorite = shouldShowUnfavorite,
                    context = context,
                    viewModel = viewModel,
                    photosToProcess = filesToChange,
                    scope = scope,
                    showNotification = showNotification,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    notificationKey = notificationKey
                )
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Error in favorite toggle process")
        // Failures from reading the selection or updating photos end up here and are logged before
        // being reported.
        withContext(Dispatchers.Main) {
            favoriteErrorNotification(
                e = e,
                context = context,
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey
            )
        }
    } finally {
        // Runs after success, no-op and failure alike, so the caller's processing marker is always
        // released.
        processingAction.value = null
    }
}
