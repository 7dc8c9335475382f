/*
 * Supplies the contacts restore permission text, choosing between two string resources by whether
 * the permission is permanently declined.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class WriteContactsPermissionTextProvider(
    private val context: Context
) : PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        // The flag alone decides the branch. The string is looked up again through the held
        // Context on every call.
        return if (isPermanentlyDeclined) {
            context.getString(R.string.permission_contacts_restore_declined)
        } else {
            context.getString(R.string.permission_contacts_restore_explanation)
        }
    }
}
