/*
 * Reports a failed favorite change: it marks the action unsuccessful, then maps the exception
 * through ErrorHandler and forwards the resulting ErrorInfo.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo

internal suspend fun showFavoriteError(
    onActionCompleted: (String, Boolean) -> Unit,
    e: Exception,
    onActionError: (String, ErrorInfo) -> Unit,
) {
    onActionCompleted("favorite", false)
    val errorInfo = ErrorHandler.mapException(e)
    onActionError("favorite", errorInfo)
}
