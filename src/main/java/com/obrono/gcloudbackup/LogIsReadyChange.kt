package com.obrono.gcloudbackup

import android.util.Log

/**
 * Log isReady state changes for debugging
 */
suspend fun logIsReadyChange(isReady: Boolean) {
    // Logged at debug level under the MainActivity tag, not its own.
    Log.d("MainActivity", "🎨 Compose: isReady changed to: $isReady")
}
