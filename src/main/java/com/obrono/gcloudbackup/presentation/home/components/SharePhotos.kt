/*
 * Builds and starts a system share chooser for the selected photos, asking the view model for one
 * share intent per photo. Each photo either yields an intent or is counted as failed. A failure
 * the view model recognizes as a server error aborts the whole share and is reported through
 * onActionError. One intent is shared as it is, while several are merged into an
 * ACTION_SEND_MULTIPLE intent carrying their stream URIs. Read permission is granted before the
 * chooser starts, results go back through onActionCompleted and onShowNotification, and
 * processingAction is cleared on every exit.
 */
package com.obrono.gcloudbackup.presentation.home.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import timber.log.Timber

/**
 * Share selected photos
 */
internal suspend fun sharePhotos(
    selectedPhotos: List<PhotoModel>,
    context: Context,
    onActionCompleted: (String, Boolean) -> Unit,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    onActionError: (String, ErrorInfo) -> Unit,
    viewModel: HomeTabViewModel,
    processingAction: MutableState<String?>
) {
    try {
        // Successful intents and the failure count are tracked separately. Together they feed the
        // partial-success and error messages below.
        val shareIntents = mutableListOf<Intent>()
        var totalFailed = 0

        for (photo in selectedPhotos) {
            try {
                val intent = viewModel.sharePhoto(
                    photo.id,
                    photo.isVideo
                )
                // A null intent counts as a failure, but the loop moves on to the next photo.
                if (intent != null) {
                    shareIntents.add(intent)
                } else {
                    totalFailed++
                    Timber.w("Failed to create share intent for photo ${photo.id} - might be server error")
                }
            } catch (e: Exception) {
                Timber.e(e, "Error preparing share for photo ${photo.id}")
                totalFailed++

                // Check if this is a server error
                val errorInfo = viewModel.extractServerErrorInfo(e)
                if (errorInfo != null) {
                    // Stop processing and handle server error
                    processingAction.value = null
                    onActionError("share", errorInfo)
                    // The finally block still runs on this return. onActionCompleted is not called
                    // on this path, only onActionError.
                    return
                }
            }
        }

        if (shareIntents.isNotEmpty()) {
            // With a single intent, that intent is wrapped directly. The read-grant flag is added
            // only when it carries a stream Uri.
            val finalIntent = if (shareIntents.size == 1) {
                val singleIntent = shareIntents[0]
                val singleUri =
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        singleIntent.getParcelableExtra(
                            Intent.EXTRA_STREAM,
                            android.net.Uri::class.java
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        singleIntent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                    }
                if (singleUri != null) {
                    singleIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                Intent.createChooser(singleIntent, "Share photo")
            } else {
                val multiIntent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                    type = when {
                        selectedPhotos.all { it.isVideo } -> "video/*"
                        selectedPhotos.any { it.isVideo } -> "*/*"
                        else -> "image/*"
                    }
                    // Intents without a stream Uri are dropped. This list can therefore be shorter
                    // than shareIntents, while the chooser title still counts shareIntents.
                    val uris = ArrayList(shareIntents.mapNotNull { intent ->
                        val uri =
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                                intent.getParcelableExtra(
                                    Intent.EXTRA_STREAM,
                                    android.net.Uri::class.java
                                )
                            } else {
                                @Suppress("DEPRECATION")
                                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                            }
                        uri
                    })
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                Intent.createChooser(
                    multiIntent,
                    "Share ${shareIntents.size} items"
                )
            }
            // The chooser itself also carries the read flag, in both the single and the multiple
            // case.
            finalIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The stream URIs are read again from every intent so that each one can be granted
            // explicitly below.
            val allUris = shareIntents.mapNotNull { intent ->
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    intent.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
                }
            }
            // A failed grant for one URI is only logged. The remaining URIs are still granted, and
            // the chooser still starts.
            allUris.forEach { uri ->
                try {
                    context.grantUriPermission(
                        finalIntent.component?.packageName,
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                    )
                } catch (e: Exception) {
                    Timber.e(e, "Error granting URI permission for $uri")
                }
            }
            context.startActivity(finalIntent)
            // This is reported as success even when some photos failed; the partial-success notice
            // follows.
            onActionCompleted("share", true)

            if (totalFailed > 0) {
                // Example: with 5 photos selected, 3 intents and 2 failures, the message gets
                // successCount 3 and totalCount 5.
                val successCount = shareIntents.size
                val totalCount = successCount + totalFailed
                val message = context.getString(
                    R.string.share_partial_success,
                    successCount,
                    totalCount
                )
                onShowNotification(message, false, Icons.Default.Share)
            }
        } else {
            // Reached only when no intent was produced, for example when every photo returned
            // null.
            onActionCompleted("share", false)
            val errorMessage = when {
                totalFailed == selectedPhotos.size -> {
                    context.getString(R.string.share_generic_error)
                }

                totalFailed == 1 -> {
                    context.getString(R.string.share_single_failed)
                }

                else -> {
                    context.getString(R.string.share_multiple_failed, totalFailed)
                }
            }
            onShowNotification(errorMessage, false, Icons.Default.Warning)
        }
    } catch (e: Exception) {
        // Exceptions raised outside the per-photo try land here, such as those from building the
        // chooser, granting or starting the activity.
        Timber.e(e, "Error in share process: ${e.message}")
        onActionCompleted("share", false)

        // Map exception to user-friendly error info
        val errorInfo = ErrorHandler.mapException(e)
        // The error type chosen by ErrorHandler.mapException picks the message. Types not listed
        // fall back to the generic share error.
        val errorMessage = when (errorInfo.type) {
            ErrorType.NO_INTERNET -> context.getString(R.string.no_internet_connection_available)
            ErrorType.NETWORK_TIMEOUT -> context.getString(R.string.share_timeout_error)
            ErrorType.SERVER_ERROR -> context.getString(R.string.share_server_error)
            ErrorType.UPLOAD_PERMISSION_DENIED -> context.getString(R.string.share_permission_error)
            else -> context.getString(R.string.share_generic_error)
        }
        onShowNotification(errorMessage, false, Icons.Default.Warning)

        // Report error
        onActionError("share", errorInfo)

    } finally {
        // Runs on every exit, including the early server-error return and the outer catch, so the
        // action's busy state is always cleared.
        processingAction.value = null
    }
}
