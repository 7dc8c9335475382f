/*
 * Turns the counts in a SetFavoriteResult into a slide-in notification. The outcome is one of
 * three cases: no failures, partial success, or total failure. For a full success,
 * shouldShowUnfavorite and processedCount choose between added and removed wording, and between
 * singular and plural. Caller-owned MutableState holders carry the notification's state on to
 * showSlideInNotification.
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
 * Shows a notification based on the favorite operation result.
 *
 * @param result The result of the favorite operation
 * @param photosToProcess The list of photos that were processed
 */
private fun showFavoriteResultNotification(
    scope: CoroutineScope,
    result: SetFavoriteResult,
    shouldShowUnfavorite: Boolean,
    context: Context,
    homeTabViewModel: HomeTabViewModel,
    photosToProcess: List<PhotoModel>,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
) {
    // Branch order matters: failedCount is checked first, so the processedCount > 0 branch only
    // sees results with at least one failure.
    when {
        result.failedCount == 0 -> {
            // A result with nothing processed and nothing failed lands in the plural added text
            // with a count of 0.
            val message = when {
                // Removal wording is checked before added wording. For example,
                // shouldShowUnfavorite with processedCount 1 gives the single-removed text.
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
                scope,
                showNotification,
                notificationMessage,
                notificationIsSuccess,
                notificationIcon,
                notificationKey,
                message,
                true,
                Icons.Filled.Star,
            )
            // Recalculate the favorite button state
            homeTabViewModel.recalculateFavoriteButtonState()
        }

        // Partial failure: processedCount 3 and failedCount 2 format the string with 3 and a total
        // of 5. It is shown as a failure with a warning icon.
        result.processedCount > 0 -> {
            showSlideInNotification(
                scope,
                showNotification,
                notificationMessage,
                notificationIsSuccess,
                notificationIcon,
                notificationKey,
                context.getString(
                    R.string.favorite_partial_failed,
                    result.processedCount,
                    result.processedCount + result.failedCount,
                ),
                false,
                Icons.Filled.Warning,
            )
            // Recalculate the favorite button state
            homeTabViewModel.recalculateFavoriteButtonState()
        }

        else -> {
            // Total failure leaves the favorite button state unrecalculated. A non-null
            // result.message is preferred over the generic text.
            showSlideInNotification(
                scope,
                showNotification,
                notificationMessage,
                notificationIsSuccess,
                notificationIcon,
                notificationKey,
                result.message ?: run {
                    // The fallback counts photosToProcess, not the result's counters.
                    if (photosToProcess.size == 1) {
                        context.getString(R.string.favorite_single_failed)
                    } else {
                        context.getString(R.string.favorite_multiple_failed, photosToProcess.size)
                    }
                },
                false,
                Icons.Filled.Warning,
            )
        }
    }
}
