/*
 * Works out whether a multi-photo selection should be favorited or unfavorited, has the view model
 * apply that change and waits for its result, then reports the outcome through callbacks and
 * toasts on the main thread. The shared processing marker is cleared however the attempt ends.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

private suspend fun toggleFavoriteSelection(
    favCount: Int,
    totalCount: Int,
    selectedPhotos: List<PhotoModel>,
    unfavCount: Int,
    onActionCompleted: (String, Boolean) -> Unit,
    context: Context,
    viewModel: HomeTabViewModel,
    onActionError: (actionType: String, error: ErrorInfo) -> Unit,
    processingAction: MutableState<String?>
) {
    try {
        // All favorites: unfavorite everything; otherwise favorite the ones that aren't yet.
        val (photosToProcess, shouldBeFavorite) = when {
            favCount == totalCount -> selectedPhotos to false
            unfavCount == totalCount -> selectedPhotos to true
            else -> {
                // Example: with 5 selected, 2 favorites and 3 not, only those 3 are sent with
                // shouldBeFavorite true; the 2 existing favorites stay untouched.
                val unfavoritedPhotos = selectedPhotos.filter { !it.isFavorite }
                unfavoritedPhotos to true
            }
        }

        if (photosToProcess.isNotEmpty()) {
            Timber.d("MultiSelectActionBar: Processing ${photosToProcess.size} photos for batch favorite action")

            val result = viewModel.updatePhotosAndWaitForResult(photosToProcess, shouldBeFavorite)

            // The callbacks and toasts touch the UI, so they are switched to the main dispatcher
            // after the view model call returns.
            withContext(Dispatchers.Main) {
                applyFavoriteResult(
                    result = result,
                    onActionCompleted = onActionCompleted,
                    shouldBeFavorite = shouldBeFavorite,
                    context = context,
                    viewModel = viewModel,
                    photosToProcess = photosToProcess
                )
            }
        } else {
            // Reached when there is nothing to send, such as an empty selection; this is still
            // reported as a completed favorite action.
            onActionCompleted("favorite", true)
            Toast.makeText(context, context.getString(R.string.no_changes_needed), Toast.LENGTH_SHORT)
                .show()
        }
    } catch (e: Exception) {
        Timber.e(e, "Error in favorite toggle process")
        withContext(Dispatchers.Main) {
            reportFavoriteError(onActionCompleted, e, onActionError)
        }
    } finally {
        // Runs after success, the no-op path or an exception, so the processing state is always
        // reset.
        processingAction.value = null
    }
}
