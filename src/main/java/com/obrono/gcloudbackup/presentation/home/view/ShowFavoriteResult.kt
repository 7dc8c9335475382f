/*
 * Turns a SetFavoriteResult into one slide-in notification, choosing text and icon by outcome.
 * Full success shows a Star with a singular or plural added/removed message, partial success shows
 * a Warning with done-of-total counts (2 processed and 1 failed gives 2 of 3), and total failure
 * shows a Warning with the result's own message or a size-based fallback. The favorite button
 * state is recalculated after a success or partial success but not after total failure.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The CoroutineScope and the five notification states are only passed through to
 * showSlideInNotification.
 */
internal fun showFavoriteResult(
    result: SetFavoriteResult,
    shouldShowUnfavorite: Boolean,
    context: Context,
    homeTabViewModel: HomeTabViewModel,
    photosToProcess: List<PhotoModel>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>
) {
    // Only failedCount decides full success, so a result with 0 processed and 0 failed also lands
    // here and uses the plural string formatted with 0.
    if (result.failedCount == 0) {
        // Full success
        val message = when {
            // shouldShowUnfavorite picks the removed wording, then processedCount picks singular
            // for exactly 1 or the plural string formatted with the count.
            shouldShowUnfavorite && result.processedCount == 1 ->
                context.getString(R.string.favorite_single_removed)
            shouldShowUnfavorite ->
                context.getString(R.string.favorite_multiple_removed, result.processedCount)
            result.processedCount == 1 ->
                context.getString(R.string.favorite_single_added)
            else ->
                context.getString(R.string.favorite_multiple_added, result.processedCount)
        }
        showSlideInNotification(
            scope = scope,
            showNotification = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = message,
            isSuccess = true,
            icon = Icons.Default.Star
        )
        // Refresh the favorite button state
        homeTabViewModel.recalculateFavoriteButtonState()
    } else if (result.processedCount > 0) {
        // Partial success
        showSlideInNotification(
            scope = scope,
            showNotification = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = context.getString(R.string.favorite_partial_failed, result.processedCount, result.processedCount + result.failedCount),
            isSuccess = false,
            icon = Icons.Default.Warning
        )
        // Refresh the favorite button state
        homeTabViewModel.recalculateFavoriteButtonState()
    } else {
        // All failed
        showSlideInNotification(
            scope = scope,
            showNotification = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = result.message ?: if (photosToProcess.size == 1) {
                // A non-null result.message always wins. Only when it is null does the fallback
                // count photosToProcess.size rather than the result's counts, e.g. 3 photos gives
                // favorite_multiple_failed formatted with 3.
                context.getString(R.string.favorite_single_failed)
            } else {
                context.getString(R.string.favorite_multiple_failed, photosToProcess.size)
            },
            isSuccess = false,
            icon = Icons.Default.Warning
        )
    }
}
