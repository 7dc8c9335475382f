/*
 * Supplies the storage backup permission text, choosing between the declined and explanation
 * string resources from a single flag.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class StoragePermissionTextProvider(
    private val context: Context
) : PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        // The lookup goes through the Context given at construction, so each call resolves the
        // resource again.
        return if (isPermanentlyDeclined) {
            context.getString(R.string.permission_storage_backup_declined)
        } else {
            context.getString(R.string.permission_storage_backup_explanation)
        }
    }
}
