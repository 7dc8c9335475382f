/*
 * Applies a bulk favorite or unfavorite to the photos selected in HomeTabViewModel and reports the
 * outcome. run() drops photos already in the target state and shows a "no changes" notice if none
 * remain. Otherwise it asks the view model to update the rest, then shows the result, or a
 * FavoriteErrorNotification on failure, on the main dispatcher.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class FavoriteToggleAction(
    private val homeTabViewModel: HomeTabViewModel,
    private val shouldShowUnfavorite: Boolean,
    private val context: Context,
    private val scope: CoroutineScope,
    private val showNotification: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationKey: MutableState<Int>,
    private val processingAction: MutableState<String?>,
) {
    suspend fun run() {
        var filteredPhotos = emptyList<PhotoModel>()
        try {
            val photosToFavorite = homeTabViewModel.getSelectedPhotos()

            // Keep only the photos whose favorite state would actually change
            filteredPhotos = if (shouldShowUnfavorite) {
                // isFavorite is an integer flag. Unfavoriting keeps photos with 1 and favoriting
                // keeps those with 0, so any other value is dropped either way. For example, flags
                // [1, 0, 1] with shouldShowUnfavorite true leave two photos.
                photosToFavorite.filter { it.isFavorite == 1 }
            } else {
                photosToFavorite.filter { it.isFavorite == 0 }
            }

            // An empty selection, or one already entirely in the target state, ends here. The
            // notice passes true and a star icon, unlike the false and warning pair used for
            // errors.
            if (filteredPhotos.isEmpty()) {
                val message = context.getString(R.string.no_changes_needed)
                showSlideInNotification(
                    scope,
                    showNotification,
                    notificationMessage,
                    notificationIsSuccess,
                    notificationIcon,
                    notificationKey,
                    message,
                    true,
                    Icons.Default.Star
                )
                // The return still runs the finally block, which sets the same null.
                processingAction.value = null
                return
            }

            Timber.d("HomeScreen: Processing ${filteredPhotos.size} photos for favorite action")

            // The second argument is the target state, the inverse of shouldShowUnfavorite: true
            // favorites and false unfavorites.
            val result = homeTabViewModel.updatePhotosAndWaitForResult(
                filteredPhotos,
                !shouldShowUnfavorite,
            )

            // Both the result and the error notification are shown from Dispatchers.Main, so the
            // caller's Compose state is written on the main thread.
            withContext(Dispatchers.Main) {
                showFavoriteResult(
                    result, shouldShowUnfavorite, context, homeTabViewModel, filteredPhotos,
                    scope, showNotification, notificationMessage, notificationIsSuccess,
                    notificationIcon, notificationKey
                )
            }

        } catch (e: Exception) {
            Timber.e(e, "Error in favorite toggle process")
            withContext(Dispatchers.Main) {
                FavoriteErrorNotification(
                    e, context, scope, showNotification, notificationMessage,
                    notificationIsSuccess, notificationIcon, notificationKey
                ).show()
            }
        } finally {
            // This runs after success, after the early return and after the error path, so
            // processingAction is null whenever run() finishes.
            processingAction.value = null
        }
    }
}
