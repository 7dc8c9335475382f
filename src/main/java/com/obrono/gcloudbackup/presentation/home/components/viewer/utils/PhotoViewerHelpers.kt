/*
 * Maps a raw restore failure reason to a localized string by case-insensitive keyword matching,
 * falling back to a generic restore failure message.
 */
package com.obrono.gcloudbackup.presentation.home.components.viewer.utils

import android.content.Context
import com.obrono.gcloudbackup.R

object PhotoViewerHelpers {

    fun getLocalizedRestoreFailureMessage(context: Context, reason: String): String {
        // Branches are tested in order and the first match wins, so "Storage path not found" gives
        // the not-found text, not the storage one; an empty reason falls through to the generic
        // message.
        return when {
            reason.contains("server path", ignoreCase = true) ||
                    reason.contains("not found", ignoreCase = true) -> {
                context.getString(R.string.restore_not_found)
            }

            reason.contains("directory", ignoreCase = true) ||
                    reason.contains("storage", ignoreCase = true) ||
                    reason.contains("space", ignoreCase = true) -> {
                context.getString(R.string.restore_insufficient_storage)
            }

            reason.contains("network", ignoreCase = true) ||
                    reason.contains("connection", ignoreCase = true) ||
                    reason.contains("internet", ignoreCase = true) -> {
                context.getString(R.string.no_internet_connection_available)
            }

            else -> {
                context.getString(R.string.restore_single_failed)
            }
        }
    }
}
