package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.CoroutineScope

/**
 * Picks the message from the result counts: no failures, partial success, or nothing processed.
 */
internal fun favoriteResultNotification(
    result: SetFavoriteResult,
    shouldShowUnfavorite: Boolean,
    context: Context,
    viewModel: AlbumDetailsViewModel,
    photosToProcess: List<PhotoModel>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>
) {
    // Any result without failures lands here, including processedCount 0, which takes the plural
    // string.
    if (result.failedCount == 0) {
        // All succeeded
        val successMessage = when {
            shouldShowUnfavorite && result.processedCount == 1 -> context.getString(R.string.favorite_single_removed)
            // Branch order matters: removal is checked before addition, and the single-item string
            // only when exactly one was processed.
            shouldShowUnfavorite -> context.getString(R.string.favorite_multiple_removed, result.processedCount)
            result.processedCount == 1 -> context.getString(R.string.favorite_single_added)
            else -> context.getString(R.string.favorite_multiple_added, result.processedCount)
        }
        showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, successMessage, true, Icons.Default.Star)

        // Update favorite button state based on successful changes
        viewModel.recalculateFavoriteButtonState()

        // Dismiss multi-select mode for successful operations
        viewModel.disableMultiSelectMode()
    } else if (result.processedCount > 0) {
        // Partial success
        val partialMessage = context.getString(
            R.string.favorite_partial_failed,
            LocaleFormatterUtil.formatNumber(result.processedCount),
            result.processedCount + result.failedCount
        )
        // Example: 3 processed and 2 failed reports 3 of 5. Only the processed count is
        // locale-formatted; the total is passed as a raw Int.
        showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, partialMessage, false, Icons.Default.Warning)

        // Update favorite button state even for partial success
        viewModel.recalculateFavoriteButtonState()

        // Dismiss multi-select mode even for partial success
        viewModel.disableMultiSelectMode()
    } else {
        // All failed
        val failMessage = result.message ?:
            if (photosToProcess.size == 1) {
                // A non-null result.message takes precedence. The count comes from photosToProcess
                // because processedCount is 0 here.
                context.getString(R.string.favorite_single_failed)
            } else {
                context.getString(R.string.favorite_multiple_failed, photosToProcess.size)
            }
        // The favourite button state is not recalculated here.
        showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, failMessage, false, Icons.Default.Warning)

        // Dismiss multi-select mode even for complete failure
        viewModel.disableMultiSelectMode()
    }
}
