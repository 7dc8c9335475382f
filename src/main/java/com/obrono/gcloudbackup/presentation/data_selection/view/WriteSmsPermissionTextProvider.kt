/*
 * Supplies the messages restore permission text, picking one of two string resources by whether
 * the permission is permanently declined.
 */
package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class WriteSmsPermissionTextProvider(
    private val context: Context
) : PermissionTextProvider {
    override fun getDescription(isPermanentlyDeclined: Boolean): String {
        // A true flag returns the declined wording and false the explanation, each read through
        // the held Context per call.
        return if (isPermanentlyDeclined) {
            context.getString(R.string.permission_messages_restore_declined)
        } else {
            context.getString(R.string.permission_messages_restore_explanation)
        }
    }
}
