/*
 * Enumerates the five permission kinds the wizard can show, each paired with a filled Material
 * icon.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.model

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BatteryChargingFull
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Security
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The enum fixes one icon per constant, while PermissionCardState carries its own separate icon
 * field, so a card's image comes from that field, not from here.
 */
enum class PermissionType(val icon: ImageVector) {
    STORAGE(Icons.Filled.Folder),
    NOTIFICATIONS(Icons.Filled.Notifications),
    BATTERY_OPTIMIZATION(Icons.Filled.BatteryChargingFull),
    EXACT_ALARMS(Icons.Filled.Schedule),
    APP_HIBERNATION(Icons.Filled.Security)
}
