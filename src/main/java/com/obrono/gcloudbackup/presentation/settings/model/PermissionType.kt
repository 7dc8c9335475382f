/*
 * Names the eight permission kinds passed to request handlers and state.
 */
package com.obrono.gcloudbackup.presentation.settings.model

enum class PermissionType {
    STORAGE,
    NOTIFICATION,
    BATTERY_OPTIMIZATION,
    EXACT_ALARMS,
    HIBERNATION,
    CONTACTS,
    CALL_LOGS,
    SMS
}
