package com.obrono.gcloudbackup.presentation.data_selection.view

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.permisson_handler.PermissionTextProvider

class MessagesPermissionTextProvider(
	private val context: Context
) : PermissionTextProvider {

	/**
	 * Permanently declined returns the declined messages text; any other state returns the
	 * explanation, both resolved from the held context.
	 */
	override fun getDescription(isPermanentlyDeclined: Boolean): String {
		return when {
			isPermanentlyDeclined -> {
				context.getString(R.string.permission_messages_backup_declined)
			}
			else -> {
				context.getString(R.string.permission_messages_backup_explanation)
			}
		}
	}
}
