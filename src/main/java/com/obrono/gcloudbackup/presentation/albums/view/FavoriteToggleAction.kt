/*
 * Favorites or unfavorites the photos selected in an AlbumDetailsViewModel and reports the outcome
 * through a slide-in notification built from the caller's Compose state holders. While the work
 * runs, processingAction holds "favorite". The filtered photos go to updatePhotosAndWaitForResult,
 * and its result is passed to favoriteResultNotification on the main dispatcher. An exception goes
 * to favoriteErrorNotification instead.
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

internal suspend fun favoriteToggleAction(
    viewModel: AlbumDetailsViewModel,
    shouldShowUnfavorite: Boolean,
    context: Context,
    processingAction: MutableState<String?>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>
) {
    processingAction.value = "favorite"
    try {
        val selectedFiles = viewModel.getSelectedFiles()
        // When unfavoriting, only photos with isFavorite == 1 are kept, otherwise only those with
        // 0, so photos already in the target state are skipped. For example, selected flags 1, 0,
        // 1 while unfavoriting leave two photos.
        val photosToProcess = if (shouldShowUnfavorite)
            selectedFiles.filter { it.isFavorite == 1 }
        else
            selectedFiles.filter { it.isFavorite == 0 }

        if (photosToProcess.isNotEmpty()) {
            Timber.d("AlbumDetailsScreen: Processing ${photosToProcess.size} photos for favorite action from More menu")

            // The boolean is the target favorite state, so unfavoriting passes false. The call
            // suspends until the view model returns a result.
            val result = viewModel.updatePhotosAndWaitForResult(
                photosToProcess, !shouldShowUnfavorite,
            )
            // Notification state is written on the main dispatcher, even if this coroutine resumed
            // elsewhere.
            withContext(Dispatchers.Main) {
                favoriteResultNotification(
                    result = result,
                    shouldShowUnfavorite = shouldShowUnfavorite,
                    context = context,
                    viewModel = viewModel,
                    photosToProcess = photosToProcess,
                    scope = scope,
                    showNotification = showNotification,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    notificationKey = notificationKey,
                )
            }
        } else {
            // No photos to process, show appropriate message
            val noChangesMessage = context.getString(R.string.no_changes_needed)
            // When nothing needs changing, the notification is still shown as a success with the
            // star icon.
            showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, noChangesMessage, true, Icons.Default.Star)
            processingAction.value = null
        }
    } catch (e: Exception) {
        Timber.e(e, "Error in favorite toggle process from More menu")
        withContext(Dispatchers.Main) {
            favoriteErrorNotification(
                e = e,
                context = context,
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
            )
        }
    } finally {
        // Runs on success, on the no-change path and after an exception, so the processing flag is
        // always cleared.
        processingAction.value = null
    }
}
