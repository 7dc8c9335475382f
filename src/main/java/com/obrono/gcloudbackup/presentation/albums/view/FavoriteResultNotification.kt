/*
 * Reports the outcome of a favorite or unfavorite batch as a slide-in notification, then leaves
 * multi-select mode. The SetFavoriteResult counts choose one of three cases. No failures gives a
 * success message with a star, some successes plus failures give a partial warning, and anything
 * else gives an error warning. The favorite button state in the view model is recalculated only in
 * the first two cases.
 */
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

// Shows the correct message depending on whether it succeeded, partially succeeded, or failed.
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
    // Every branch below sets this to true, so disableMultiSelectMode runs for any result.
    var shouldEndMultiSelectMode = false
    when {
        // All files succeeded
        result.failedCount == 0 -> {
            // The unfavorite checks come before the add checks, so shouldShowUnfavorite decides
            // the wording and processedCount only picks singular or plural. For example, adding 3
            // files gives favorite_multiple_added with 3 formatted by LocaleFormatterUtil, and a
            // processedCount of 0 also lands in the plural form.
            val message = when {
                shouldShowUnfavorite && result.processedCount == 1 ->
                    context.getString(R.string.favorite_single_removed)
                shouldShowUnfavorite ->
                    context.getString(R.string.favorite_multiple_removed, 
                        LocaleFormatterUtil.formatNumber(result.processedCount))
                result.processedCount == 1 ->
                    context.getString(R.string.favorite_single_added)
                else ->
                    context.getString(R.string.favorite_multiple_added, 
                        LocaleFormatterUtil.formatNumber(result.processedCount))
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
            // Update header icon and exit selection mode
            viewModel.recalculateFavoriteButtonState()
            shouldEndMultiSelectMode = true
        }
        // Some files succeeded, some failed
        result.processedCount > 0 -> {
            // The processed count is formatted for the locale, but the total is passed as a raw
            // Int. For example, 2 processed and 1 failed passes the formatted 2 and the number 3.
            val message = context.getString(R.string.favorite_partial_failed, 
                LocaleFormatterUtil.formatNumber(result.processedCount), 
                result.processedCount + result.failedCount)
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = message,
                isSuccess = false,
                icon = Icons.Default.Warning
            )
            // Update header icon and exit selection mode
            viewModel.recalculateFavoriteButtonState()
            shouldEndMultiSelectMode = true
        }
        // Error occurred
        else -> {
            // A message carried by the result wins. Otherwise the count comes from
            // photosToProcess, not from the result, so one photo gives the singular text and five
            // give the plural with 5.
            val errorMessage = result.message ?: if (photosToProcess.size == 1) {
                context.getString(R.string.favorite_single_failed)
            } else {
                context.getString(R.string.favorite_multiple_failed, 
                    LocaleFormatterUtil.formatNumber(photosToProcess.size))
            }
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = errorMessage,
                isSuccess = false,
                icon = Icons.Default.Warning
            )
            // There is no button recalculation here, since this case only arises with a
            // processedCount of zero or less.
            shouldEndMultiSelectMode = true
        }
    }
    
    // Exit multi-select mode if needed
    if (shouldEndMultiSelectMode) {
        // This is called only after showSlideInNotification has been given the message.
        viewModel.disableMultiSelectMode()
    }
}
