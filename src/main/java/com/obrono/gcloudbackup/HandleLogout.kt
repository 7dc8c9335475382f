package com.obrono.gcloudbackup

import android.content.Intent

import timber.log.Timber

/**
 * Handle logout and restart the app, also when logout fails
 * 
 * @param showNotification Whether to show "Your session has expired" notification before logout (default: true)
 */
suspend fun MainActivity.handleLogout(showNotification: Boolean = true) {
    try {
        Timber.d("MainActivity: Performing logout...")

        // Show notification if this is for session expiration
        if (showNotification) {
            showSessionExpiredNotification()
        }

        // Use LogoutHandler to clear the user's data
        logoutHandler.performLogout()

        // Close every activity in this task first, so no screen from the old session remains.
        finishAffinity()
        // Restart from the launch activity
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    } catch (e: Exception) {
        Timber.e(e, "MainActivity: Error during logout")
        // Restart even on failure, so a failed notification or logout still ends at the launch
        // screen.
        finishAffinity()
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }
}
