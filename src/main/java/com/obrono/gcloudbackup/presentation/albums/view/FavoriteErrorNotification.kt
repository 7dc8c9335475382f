/*
 * Turns an exception thrown while setting favorites into a localized failure message and shows it
 * through showSlideInNotification with a warning icon. ErrorHandler.mapException classifies the
 * exception first, and its ErrorType picks the string resource. The caller's mutable state holders
 * are passed straight through, so the notification composable can react to the new message, icon
 * and key.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import android.content.Context

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorType

import kotlinx.coroutines.CoroutineScope

// Shows a slide-in notification when setting favorites fails.
internal fun favoriteErrorNotification(
    e: Exception,
    context: Context,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>
) {
    // Branching on the mapped ErrorType rather than on the exception class lets several exception
    // kinds share one message.
    val exceptionInfo = ErrorHandler.mapException(e)
    val errorMessage = when (exceptionInfo.type) {
        ErrorType.NO_INTERNET -> context.getString(R.string.favorite_network_error)
        ErrorType.NETWORK_TIMEOUT -> context.getString(R.string.favorite_timeout_error)
        // All three server-side types share one message.
        ErrorType.SERVER_ERROR,
        ErrorType.BAD_GATEWAY,
        ErrorType.GATEWAY_TIMEOUT -> {
            context.getString(R.string.favorite_server_error)
        }
        // Any type not listed here falls to the generic message below.
        ErrorType.UPLOAD_PERMISSION_DENIED -> {
            context.getString(R.string.favorite_permission_error)
        }
        else -> context.getString(R.string.favorite_generic_error)
    }
    
    // Show slide-in notification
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
}
