package com.obrono.gcloudbackup.presentation.settings.model

/**
 * Type of icon to display for a permission item.
 */
enum class PermissionIconType {
    /**
     * Only chooses the icon; which permission an item is about is held separately in
     * PermissionType.
     */
    STORAGE,
    NOTIFICATION,
    BATTERY,
    ALARM,
    HIBERNATION,
    CONTACTS,
    CALL_LOGS,
    SMS
}
