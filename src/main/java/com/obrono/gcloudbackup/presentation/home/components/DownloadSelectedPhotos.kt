/*
 * Runs a batch download of the selected photos through the view model and reports the outcome
 * through the caller's callbacks. It first checks connectivity and stops early when offline. Each
 * BatchDownloadResult case maps to a completion flag and, where one applies, a notification.
 * Thrown exceptions go through ErrorHandler to pick a localized message. The finally block clears
 * processingAction on every exit path.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import kotlin.coroutines.cancellation.CancellationException
import timber.log.Timber

internal suspend fun downloadSelectedPhotos(
    context: Context,
    onActionCompleted: (String, Boolean) -> Unit,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    selectedPhotos: List<PhotoModel>,
    viewModel: HomeTabViewModel,
    onActionError: (String, ErrorInfo) -> Unit,
    processingAction: MutableState<String?>,
) {
    try {
        // If the application context is not a GCloudApp, the cast throws ClassCastException, which
        // the generic Exception handler below catches.
        val app = context.applicationContext as GCloudApp
        // The offline path returns before any download starts, but the finally block still resets
        // processingAction.
        if (!app.networkConnectivityManager.isCurrentlyConnected()) {
            onActionCompleted("download", false)
            onShowNotification(
                context.getString(R.string.no_internet_connection_available),
                false,
                Icons.Default.Warning
            )
            return
        }

        val photoIds = selectedPhotos.map { it.id }
        // One flag covers the whole batch: three photos plus one video give true.
        val containsVideo = selectedPhotos.any { it.isVideo }
        val result = viewModel.downloadFilesWithManager(photoIds, containsVideo)

        // Success and PartiallyCompleted both count as success and show no notification here;
        // AlreadyExists also counts as success but adds a notice.
        when (result) {
            is BatchDownloadResult.Success -> {
                onActionCompleted("download", true)
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                onActionCompleted("download", true)
            }

            is BatchDownloadResult.AlreadyExists -> {
                onActionCompleted("download", true)
                onShowNotification(
                    context.getString(R.string.notification_file_exists_downloads),
                    true,
                    Icons.Default.Download
                )
            }

            is BatchDownloadResult.Failed -> {
                onActionCompleted("download", false)
                // When the result has no errorInfo, one is built as UNKNOWN_ERROR carrying the
                // reason, so onActionError always receives a value.
                val errorInfo = result.errorInfo ?: ErrorInfo(
                    ErrorType.UNKNOWN_ERROR,
                    result.reason
                )
                // Only NO_INTERNET gets the localized string; every other type shows the raw
                // reason text.
                val message = when (errorInfo.type) {
                    ErrorType.NO_INTERNET -> context.getString(R.string.no_internet_connection_available)
                    else -> result.reason
                }
                onShowNotification(message, false, Icons.Default.Warning)
                onActionError("download", errorInfo)
            }
        }
    } catch (e: CancellationException) {
        // This catch must come before the Exception catch, because CancellationException is itself
        // an Exception. Rethrowing lets coroutine cancellation propagate instead of being reported
        // as a failed download.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Error downloading photos")
        onActionCompleted("download", false)
        val errorInfo = ErrorHandler.mapException(e)
        // The fallback message is formatted with the selection size, so five selected items give
        // the multiple-failed text with 5.
        val message = when (errorInfo.type) {
            ErrorType.NO_INTERNET -> context.getString(R.string.no_internet_connection_available)
            ErrorType.NETWORK_TIMEOUT -> context.getString(R.string.share_timeout_error)
            ErrorType.SERVER_ERROR -> context.getString(R.string.share_server_error)
            else -> context.getString(R.string.download_multiple_failed, selectedPhotos.size)
        }
        onShowNotification(message, false, Icons.Default.Warning)
        onActionError("download", errorInfo)
    } finally {
        // This runs after a return, a handled error or a rethrown cancellation, so the busy marker
        // is cleared in each case.
        processingAction.value = null
    }
}
