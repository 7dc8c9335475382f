/*
 * Creates a share link for one photo through the share link use case. On success it builds a
 * plain-text send intent carrying the link, wraps it in a system chooser and emits it on the view
 * model's share intent flow. An Error result or a thrown exception becomes a failure notification,
 * while Loading only logs and Idle does nothing.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.content.Intent
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PhotoViewerViewModel.shareViaLink(currentPhoto: PhotoModel) {
    try {
        Timber.d("Creating share link for photo ${currentPhoto.id}")
        
        when (val result = createShareLinkUseCase(listOf(currentPhoto.id))) {
            is RequestState.Success -> {
                // The link is the returned share token appended to a fixed path.
                val shareUrl = "https://www.photo-share.example/share/${result.data.shareToken}"
                
                // Create share intent with URL
                val shareIntent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareUrl)
                    // NEW_TASK lets the intent be started from a context that is not an activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                
                // A null title leaves the chooser with its default heading.
                val chooserIntent = Intent.createChooser(shareIntent, null)
                _shareIntent.emit(chooserIntent)
                Timber.d("Share link created successfully: $shareUrl")
            }
            is RequestState.Error -> {
                Timber.e("Failed to create share link: ${result.message}")
                showNotification(result.message ?: context.getString(R.string.share_failed), isSuccess = false)
            }
            is RequestState.Loading -> {
                Timber.d("Creating share link...")
            }
            RequestState.Idle -> {
                // Idle state, no action needed
            }
        }
    } catch (e: CancellationException) {
        // Cancellation is caught first so the general handler below never reports it as a failure.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Failed to create share link")
        val errorInfo = ErrorHandler.mapException(e)
        showNotification(errorInfo.message, isSuccess = false)
    }
}
