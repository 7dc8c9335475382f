/*
 * Adds or removes the favorite mark on the selected photos from the More menu and reports the
 * outcome as a slide-in notification. Only photos whose isFavorite flag differs from the target
 * state are sent to the view model. The update is awaited, then the result or any error is shown
 * on the Main dispatcher. processingAction is cleared on every exit path.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun homeScreenFavoriteToggle(
    homeTabViewModel: HomeTabViewModel,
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
        // A true shouldShowUnfavorite means the target is unfavorite, so only photos now marked 1
        // are picked; false picks those marked 0. For example, with 5 selected and 2 favorites,
        // unfavorite sends 2 photos and favorite sends 3.
        val photosToUpdate = if (shouldShowUnfavorite) {
            homeTabViewModel.getSelectedPhotos().filter { it.isFavorite == 1 }
        } else {
            homeTabViewModel.getSelectedPhotos().filter { it.isFavorite == 0 }
        }

        // When nothing needs changing, this is still reported as a success, as a neutral notice,
        // and no update call is made.
        if (photosToUpdate.isEmpty()) {
            showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey,
                context.getString(R.string.no_changes_needed), true, Icons.Default.Star)
        } else {
            Timber.d("HomeScreen: Processing ${photosToUpdate.size} photos for favorite action from More menu")
            // The flag passed is the new favorite state, the inverse of shouldShowUnfavorite.
            val result = homeTabViewModel.updatePhotosAndWaitForResult(photosToUpdate, !shouldShowUnfavorite)

            withContext(Dispatchers.Main) {
                showFavoriteResult(result, shouldShowUnfavorite, context, homeTabViewModel, photosToUpdate,
                    scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Error in favorite toggle process from More menu")
        withContext(Dispatchers.Main) {
            FavoriteErrorNotification(e, context, scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey).show()
        }
    } finally {
        // Runs after success, no-op and failure alike, so the menu's in-progress marker is always
        // released.
        processingAction.value = null
    }
}
