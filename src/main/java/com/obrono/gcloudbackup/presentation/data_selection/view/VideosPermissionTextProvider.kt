/*
 * Supplies the videos backup permission text, selecting one of two string resources by whether the
 * permission is permanently declined.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class VideosPermissionTextProvider(
    private val context: Context
) : PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        // A true flag yields the declined wording. False yields the explanation, read fresh
        // through the held Context.
        return if (isPermanentlyDeclined) {
            context.getString(R.string.permission_videos_backup_declined)
        } else {
            context.getString(R.string.permission_videos_backup_explanation)
        }
    }
}
