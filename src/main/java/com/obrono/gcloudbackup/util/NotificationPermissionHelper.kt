package com.obrono.gcloudbackup.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import timber.log.Timber

/**
 * Notification Permission Helper
 * Utility for managing notification permissions
 */
object NotificationPermissionHelper {

    /**
     * Check if notification permission is permanently denied ("Don't ask again" selected)
     */
    fun isNotificationPermissionPermanentlyDenied(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return false // Permission doesn't exist on older versions
        }
        
        return try {
            val permissionGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED

            if (permissionGranted) {
                return false // Permission is granted, not permanently denied
            }

            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)

            // Permanent denial can't be detected without an Activity instance,
            // so it is reported as not permanently denied
            false
        } catch (e: Exception) {
            // Any failure is reported as not permanently denied, so callers never see an
            // exception.
            Timber.e(e, "Error checking notification permission state")
            false
        }
    }
    
    /**
     * Check if notification permission is granted
     * This is the basic check without considering "don't ask again"
     */
    fun hasNotificationPermission(context: Context): Boolean {
        // This ignores the system notification toggle, so a true result does not mean
        // notifications will be shown.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            // Before Android 13, notifications are granted by default
            true
        }
    }

    /**
     * Comprehensive notification permission check that validates both 
     * runtime permission AND system-level notification settings
     * on Android 13+ (API level 33).
     */
    fun hasNotificationPermissionReliable(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // For Android 13+: Check both runtime permission AND system settings
            val runtimePermissionGranted = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            
            // The user can turn notifications off in system settings while the runtime permission
            // stays granted, so both must hold.
            val systemNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            
            Timber.d("NotificationPermissionHelper: Runtime permission=$runtimePermissionGranted, Manager enabled=$systemNotificationsEnabled")
            
            runtimePermissionGranted && systemNotificationsEnabled
        } else {
            // Before Android 13, only check system-level notification settings
            val systemNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled()
            Timber.d("NotificationPermissionHelper: Pre-Android 13, Manager enabled=$systemNotificationsEnabled")
            systemNotificationsEnabled
        }
    }
    
    /**
     * Intent to open app notification settings
     */
    fun getNotificationSettingsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS).apply {
            putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
            // context, such as the application context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    
    /**
     * Open notification settings in system settings
     * @return true if settings opened successfully, false otherwise
     */
    fun openNotificationSettings(context: Context): Boolean {
        return try {
            // startActivity throws if no activity handles the intent. That failure is caught and
            // reported as false.
            context.startActivity(getNotificationSettingsIntent(context))
            true
        } catch (e: Exception) {
            Timber.e(e, "Failed to open notification settings")
            false
        }
    }
    
    /**
     * Check if we should attempt to request permission:
     * only on Android 13+ and while the permission is not granted
     */
    fun shouldUsePermissionRequest(context: Context): Boolean {
        // This is false below Android 13 even when notifications are disabled, because there is no
        // runtime permission to request there.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
               !hasNotificationPermission(context)
    }
}
