/*
 * Turns the latest result of a combined local-and-server deletion into user feedback and screen
 * state updates. It reads the result once from a Compose State, builds a message either from the
 * result itself or from string resources chosen by item count, and hands it to
 * showSlideInNotification together with the shared notification state holders. On success it also
 * leaves multi-select mode, clears the tracked operation and asks the view model to reload the
 * album and the user's albums. On either failure it only notifies and clears the tracked
 * operation.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CoroutineScope

/**
 * A null result or any other result type falls into the empty else branch, so calling this before
 * a deletion finishes changes no state holder.
 */
suspend fun deleteResultHandler(
    context: Context,
    viewModel: AlbumDetailsViewModel,
    bothDeleteState: State<BothDeletionResult?>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
    currentOperation: MutableState<OperationProgress?>
) {
    when (val result = bothDeleteState.value) {
        is BothDeletionResult.BothSuccess -> {
            // A deletedCount of exactly 1 picks the singular string; 0 or 3 both take the plural
            // string with the count formatted for the locale, e.g. 3 becomes "3".
            val message = if (result.deletedCount == 1) {
                context.getString(R.string.delete_single_success)
            } else {
                context.getString(R.string.delete_multiple_success, LocaleFormatterUtil.formatNumber(result.deletedCount))
            }
            // 6 FIRE DELETE SUCCESS NOTIFICATION
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = message,
                isSuccess = true,
                icon = Icons.Default.Delete
            )
            // Only the success path leaves multi-select mode, so after a failure the user's
            // selection stays in place.
            viewModel.disableMultiSelectMode()
            // 7 HIDE ACTION NOTIFICATION
            currentOperation.value = null
            // Album data is reloaded only after full success; failures leave the shown album and
            // the user's album list as they were.
            viewModel.refreshAlbum()
            viewModel.syncUserAlbums()
        }
        is DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
            // The count comes from the current selection rather than the result, which works
            // because failure paths never leave multi-select mode.
            val selectedCount = viewModel.getSelectedFiles().size
            // A non-blank message from the use case wins; an empty or whitespace-only one falls
            // back to the count-based local-failure string.
            val message = result.message.takeIf { it.isNotBlank() } ?: if (selectedCount == 1) {
                context.getString(R.string.delete_local_single_failed)
            } else {
                context.getString(R.string.delete_local_multiple_failed, LocaleFormatterUtil.formatNumber(selectedCount))
            }
            // 6 FIRE DELETE ERROR NOTIFICATION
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
            // 7 HIDE ACTION NOTIFICATION
            currentOperation.value = null
        }
        is DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
            val selectedCount = viewModel.getSelectedFiles().size
            // Same fallback rule as the local failure, but with the server-side failure strings.
            val message = result.message.takeIf { it.isNotBlank() } ?: if (selectedCount == 1) {
                context.getString(R.string.delete_server_single_failed)
            } else {
                context.getString(R.string.delete_server_multiple_failed, LocaleFormatterUtil.formatNumber(selectedCount))
            }
            // 6 FIRE DELETE ERROR NOTIFICATION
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
            // 7 HIDE ACTION NOTIFICATION
            currentOperation.value = null
        }
        else -> {}
    }
}
