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

/**
 * Shows a warning for an exception thrown during the toggle. Only a mapped string reaches the
 * user, never the exception text.
 */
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
    // Map technical error to user-friendly message using ErrorHandler
    val error = ErrorHandler.mapException(e)
    val userFriendlyMessage = when (error.type) {
        ErrorType.NO_INTERNET -> context.getString(R.string.favorite_network_error)
        ErrorType.NETWORK_TIMEOUT -> context.getString(R.string.favorite_timeout_error)
        // The three server-side error types share one message.
        ErrorType.SERVER_ERROR, ErrorType.BAD_GATEWAY, ErrorType.GATEWAY_TIMEOUT ->
            context.getString(R.string.favorite_server_error)
        // Any type not listed here, including unknown ones, falls through to the generic message.
        ErrorType.UPLOAD_PERMISSION_DENIED -> context.getString(R.string.favorite_permission_error)
        else -> context.getString(R.string.favorite_generic_error)
    }
    showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, userFriendlyMessage, false, Icons.Default.Warning)
}
