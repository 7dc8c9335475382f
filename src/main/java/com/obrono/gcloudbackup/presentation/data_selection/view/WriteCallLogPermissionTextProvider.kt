/*
 * Supplies the call log restore permission text, choosing one of two string resources by whether
 * the permission is permanently declined.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class WriteCallLogPermissionTextProvider(
    private val context: Context
) : PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        // Both branches resolve through the Context kept from construction, so nothing is stored
        // between calls.
        return if (isPermanentlyDeclined) {
            context.getString(R.string.permission_call_logs_restore_declined)
        } else {
            context.getString(R.string.permission_call_logs_restore_explanation)
        }
    }
}
