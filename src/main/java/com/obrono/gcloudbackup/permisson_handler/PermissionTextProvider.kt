package com.obrono.gcloudbackup.permisson_handler

/**
 * Supplies the text a permission dialog shows for one permission: an explanation while the
 * permission can still be requested, and a settings hint once it has been permanently declined.
 */
interface PermissionTextProvider {
    fun getDescription(isPermanentlyDeclined: Boolean): String
}
