/*
 * Writes a debug log line tagged "MainActivity" whenever the Compose start destination changes,
 * showing the new Screen's string form.
 */
package com.obrono.gcloudbackup

import android.util.Log

import com.obrono.gcloudbackup.presentation.navigation.Screen

/**
 * Log startDestination changes for debugging
 */
suspend fun logStartDestinationChange(startDestination: Screen) {
    Log.d("MainActivity", "🎨 Compose: startDestination changed to: $startDestination")
}
