/*
 * Turns each new delete outcome on the album details screen into a slide-in notification plus view
 * model calls. HandleDeleteResultEffect watches deleteResult: success or failure picks a message
 * sized by the current selection, hands the caller's notification states to
 * showSlideInNotification, clears the result and resets currentOperation, and success also leaves
 * multi-select mode and refreshes and syncs albums. A permission outcome launches its intent
 * through the supplied launcher instead.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import timber.log.Timber

@Composable
fun HandleDeleteResultEffect(
    viewModel: AlbumDetailsViewModel,
    context: android.content.Context,
    deletePermissionLauncher: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>,
    deleteResult: State<DeleteResult?>,
    scope: kotlinx.coroutines.CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>,
    currentOperation: MutableState<OperationProgress?>
) {
    // Keyed on the result value, so the block restarts only when a different DeleteResult arrives;
    // recomposition with an equal value does not report it twice.
    LaunchedEffect(deleteResult.value) {
        when (val result = deleteResult.value) {
            is DeleteResult.Success -> {
                // The count comes from the selection as it stands now, read before
                // disableMultiSelectMode runs further down; for example 1 selected file gives the
                // single-file text and 3 gives the plural text with 3 formatted by
                // LocaleFormatterUtil.
                val count = viewModel.getSelectedFiles().size
                val successMessage = if (count == 1) {
                    context.getString(R.string.delete_single_success)
                } else {
                    context.getString(
                        R.string.delete_multiple_success,
                        com.obrono.gcloudbackup.util.LocaleFormatterUtil.formatNumber(count)
                    )
                }
                showSlideInNotification(
                    scope,
                    showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey,
                    successMessage, true, Icons.Default.Delete
                )
                viewModel.clearDeleteResult()
                viewModel.disableMultiSelectMode()
                currentOperation.value = null
                viewModel.refreshAlbum()
                viewModel.syncUserAlbums()
            }
            is DeleteResult.Failure -> {
                val count = viewModel.getSelectedFiles().size
                // A message carried by the failure wins; only when it is null does the text fall
                // back to the single or plural string chosen by the selection size.
                val errorMessage = result.message
                    ?: if (count == 1) context.getString(R.string.delete_single_failed)
                    else context.getString(R.string.delete_multiple_failed, com.obrono.gcloudbackup.util.LocaleFormatterUtil.formatNumber(count))
                showSlideInNotification(
                    scope,
                    showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey,
                    errorMessage, false, Icons.Default.Warning
                )
                viewModel.clearDeleteResult()
                currentOperation.value = null
            }
            is DeleteResult.RequiresPermission -> {
                try {
                    Timber.d("AlbumDetailsScreen: Launching delete permission intent")
                    // The IntentSender from the result is wrapped in an IntentSenderRequest so the
                    // caller's launcher can start it; clearDeleteResult is only called here if
                    // launching throws.
                    deletePermissionLauncher.launch(
                        IntentSenderRequest.Builder(result.intent.intentSender).build()
                    )
                } catch (e: Exception) {
                    Timber.e(e, "AlbumDetailsScreen: Failed to launch delete permission intent")
                    showSlideInNotification(
                        scope,
                        showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey,
                        context.getString(R.string.delete_permission_error), false, Icons.Default.Warning
                    )
                    viewModel.clearDeleteResult()
                }
            }
            // No outcome to report, so nothing happens.
            null -> {}
        }
    }
}
