/*
 * Turns an exception from a favorite change into a localized slide-in warning.
 * ErrorHandler.mapException classifies the exception, a when over its ErrorType picks one of five
 * favorite_* strings, and showSlideInNotification receives that text with the caller's shared
 * Compose states, false and a warning icon. The class and the private function do the same
 * mapping. The class stores its inputs as constructor fields so show() takes no arguments, while
 * the function receives them on each call.
 */
package com.obrono.gcloudbackup.presentation.home.view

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
 * Keeps only references: the MutableState holders belong to the caller and are passed unchanged to
 * showSlideInNotification, and nothing here reads or resets them.
 */
class FavoriteErrorNotification(
    private val exception: Exception,
    private val context: Context,
    private val scope: CoroutineScope,
    private val showNotification: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationKey: MutableState<Int>,
) {
    fun show() {
        val apiError = ErrorHandler.mapException(exception)
        val errorMessageText = when (apiError.type) {
            ErrorType.NO_INTERNET -> context.getString(R.string.favorite_network_error)
            ErrorType.NETWORK_TIMEOUT -> context.getString(R.string.favorite_timeout_error)
            // The three server and gateway types share one message, and any ErrorType not listed
            // here falls through to the generic string.
            ErrorType.SERVER_ERROR, ErrorType.BAD_GATEWAY, ErrorType.GATEWAY_TIMEOUT ->
                context.getString(R.string.favorite_server_error)

            ErrorType.UPLOAD_PERMISSION_DENIED -> context.getString(R.string.favorite_permission_error)
            else -> context.getString(R.string.favorite_generic_error)
        }
        showSlideInNotification(
            scope, showNotification, notificationMessage, notificationIsSuccess,
            notificationIcon, notificationKey, errorMessageText, false, Icons.Default.Warning
        )
    }
}

/**
 * Shows an appropriate error notification based on the error type.
 *
 * @param e The exception that was thrown
 */
private fun showFavoriteErrorNotification(
    scope: CoroutineScope,
    e: Exception,
    context: Context,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
) {
    // Same classification and messages as FavoriteErrorNotification.show(); Icons.Filled.Warning
    // is the same vector that show() reaches through Icons.Default.
    val errorInfo = ErrorHandler.mapException(e)
    val message = when (errorInfo.type) {
        ErrorType.NO_INTERNET -> context.getString(R.string.favorite_network_error)
        ErrorType.NETWORK_TIMEOUT -> context.getString(R.string.favorite_timeout_error)
        ErrorType.SERVER_ERROR,
        ErrorType.BAD_GATEWAY,
        ErrorType.GATEWAY_TIMEOUT,
            -> context.getString(R.string.favorite_server_error)

        ErrorType.UPLOAD_PERMISSION_DENIED -> context.getString(R.string.favorite_permission_error)
        else -> context.getString(R.string.favorite_generic_error)
    }

    showSlideInNotification(
        scope,
        showNotification,
        notificationMessage,
        notificationIsSuccess,
        notificationIcon,
        notificationKey,
        message,
        false,
        Icons.Filled.Warning,
    )
}
