/*
 * Supplies the photos backup permission text, picking one of two string resources by whether the
 * permission is permanently declined.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class PhotosPermissionTextProvider(
    private val context: Context
) : PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        // Each call looks the string up again through the held Context, and nothing is cached.
        return if (isPermanentlyDeclined) {
            context.getString(R.string.permission_photos_backup_declined)
        } else {
            context.getString(R.string.permission_photos_backup_explanation)
        }
    }
}
