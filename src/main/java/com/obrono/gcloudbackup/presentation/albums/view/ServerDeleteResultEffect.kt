/*
 * Reports the result of a server-side delete on the album details screen through the caller's
 * shared slide-in notification states. HandleServerDeleteResultEffect watches a RequestState:
 * success shows a count-based message, leaves multi-select mode, clears currentOperation and asks
 * the view model to refresh and sync, while an error shows a message and clears currentOperation
 * only. Any other state, null included, does nothing.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel

@Composable
fun HandleServerDeleteResultEffect(
    context: android.content.Context,
    viewModel: AlbumDetailsViewModel,
    serverDeleteState: State<RequestState<ServerDeleteResult>?>,
    scope: kotlinx.coroutines.CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>,
    currentOperation: MutableState<OperationProgress?>
) {
    // No result is cleared in this effect, so a new notification depends on the state value itself
    // changing, which restarts the block.
    LaunchedEffect(serverDeleteState.value) {
        val state = serverDeleteState.value
        when (state) {
            is RequestState.Success -> {
                val result = state.data
                // Success sizes its message by requestedCount from the server result rather than
                // by the selection, so requestedCount 5 gives the plural text with 5 formatted for
                // the locale.
                val count = result.requestedCount
                val successMessage = if (count == 1) {
                    context.getString(R.string.delete_server_single_success)
                } else {
                    context.getString(
                        R.string.delete_server_multiple_success,
                        com.obrono.gcloudbackup.util.LocaleFormatterUtil.formatNumber(count)
                    )
                }
                showSlideInNotification(
                    scope,
                    showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey,
                    successMessage, true, Icons.Default.Delete
                )
                viewModel.disableMultiSelectMode()
                currentOperation.value = null
                viewModel.refreshAlbum()
                viewModel.syncUserAlbums()
            }
            is RequestState.Error -> {
                // The error branch has no server count, so it uses the selection size, and only
                // when state.message is null.
                val count = viewModel.getSelectedFiles().size
                val errorMessage = state.message
                    ?: if (count == 1) context.getString(R.string.delete_server_single_failed)
                    else context.getString(R.string.delete_server_multiple_failed, com.obrono.gcloudbackup.util.LocaleFormatterUtil.formatNumber(count))
                showSlideInNotification(
                    scope,
                    showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey,
                    errorMessage, false, Icons.Default.Warning
                )
                currentOperation.value = null
            }
            else -> {}
        }
    }
}
