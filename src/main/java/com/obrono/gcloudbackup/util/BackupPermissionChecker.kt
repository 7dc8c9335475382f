package com.obrono.gcloudbackup.util

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.obrono.gcloudbackup.R
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Checks runtime permissions required for contacts, messages, call logs, and storage (photos, videos, music, documents).
 */
@Singleton
class BackupPermissionChecker @Inject constructor(
) {

    /**
     * When hasPermission is true, the other fields keep their defaults: an empty list and nulls.
     */
    data class PermissionCheckResult(
        val hasPermission: Boolean,
        val missingPermissions: List<String> = emptyList(),
        @StringRes val userFriendlyMessageResId: Int? = null,
        val actionRequired: PermissionAction? = null
    )

    /**
     * Tells the caller which screen or flow can restore a denied permission.
     */
    enum class PermissionAction {
        OPEN_APP_SETTINGS,
        OPEN_SYSTEM_SETTINGS,  // For MANAGE_EXTERNAL_STORAGE
        REQUEST_IN_APP         // For permissions that can be requested via ActivityResultLauncher
    }

    /**
     * Checks if READ_CONTACTS permission is granted (for contacts backup).
     */
    fun checkContactsPermission(context: Context): PermissionCheckResult {
        // This reads the current grant state on every call, because the user can revoke the
        // permission in settings at any time.
        val hasPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        return if (hasPermission) {
            PermissionCheckResult(hasPermission = true)
        } else {
            // A denied permission is routed to app settings, not to an in-app request.
            PermissionCheckResult(
                hasPermission = false,
                missingPermissions = listOf(Manifest.permission.READ_CONTACTS),
                userFriendlyMessageResId = R.string.backup_permission_error_contacts,
                actionRequired = PermissionAction.OPEN_APP_SETTINGS
            )
        }
    }

    /**
     * Checks if READ_SMS permission is granted (for messages backup).
     */
    fun checkMessagesPermission(context: Context): PermissionCheckResult {
        val hasPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_SMS
        ) == PackageManager.PERMISSION_GRANTED

        return if (hasPermission) {
            PermissionCheckResult(hasPermission = true)
        } else {
            PermissionCheckResult(
                hasPermission = false,
                missingPermissions = listOf(Manifest.permission.READ_SMS),
                userFriendlyMessageResId = R.string.backup_permission_error_messages,
                actionRequired = PermissionAction.OPEN_APP_SETTINGS
            )
        }
    }

    /**
     * Checks if READ_CALL_LOG permission is granted (for call logs backup).
     */
    fun checkCallLogsPermission(context: Context): PermissionCheckResult {
        val hasPermission = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED

        return if (hasPermission) {
            PermissionCheckResult(hasPermission = true)
        } else {
            PermissionCheckResult(
                hasPermission = false,
                missingPermissions = listOf(Manifest.permission.READ_CALL_LOG),
                userFriendlyMessageResId = R.string.backup_permission_error_call_logs,
                actionRequired = PermissionAction.OPEN_APP_SETTINGS
            )
        }
    }

    /**
     * Checks if storage permission is granted (for photos, videos, music, and documents backup).
     * On Android 11+ (API 30+), MANAGE_EXTERNAL_STORAGE is required.
     * On Android 10 and below, READ_EXTERNAL_STORAGE is required.
     */
    fun checkStoragePermission(context: Context): PermissionCheckResult {
        // VERSION_CODES.R is API 30.
        val android11OrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        val hasPermission = if (android11OrAbove) {
            // MANAGE_EXTERNAL_STORAGE is not granted through checkSelfPermission, so this API call
            // is the only grant test used here.
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        }

        return if (hasPermission) {
            PermissionCheckResult(hasPermission = true)
        } else {
            val missingPermissions = if (android11OrAbove) {
                listOf(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            } else {
                listOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            
            // For MANAGE_EXTERNAL_STORAGE on Android 11+, must use system settings (not in-app dialog)
            val action = if (android11OrAbove) {
                // All-files access has no runtime dialog. The user grants it on a system settings
                // screen.
                PermissionAction.OPEN_SYSTEM_SETTINGS
            } else {
                PermissionAction.OPEN_APP_SETTINGS
            }
            
            PermissionCheckResult(
                hasPermission = false,
                missingPermissions = missingPermissions,
                userFriendlyMessageResId = R.string.backup_permission_error_storage,
                actionRequired = action
            )
        }
    }

    /**
     * Checks permissions for a specific data type.
     */
    fun checkPermissionForDataType(context: Context, dataType: String): PermissionCheckResult {
        // Types are matched exactly and case-sensitively. An unknown or misspelt type is reported
        // as granted.
        return when (dataType) {
            "contacts" -> checkContactsPermission(context)
            "messages" -> checkMessagesPermission(context)
            "call_logs" -> checkCallLogsPermission(context)
            "photos", "videos", "music", "documents" -> checkStoragePermission(context)
            else -> PermissionCheckResult(hasPermission = true)
        }
    }

    /**
     * Checks permissions for multiple data types
     */
    fun checkPermissionsForDataTypes(
        context: Context,
        dataTypes: List<String>
    ): Map<String, PermissionCheckResult> {
        // Keyed by data type, so duplicates in dataTypes collapse to one entry.
        val results = mutableMapOf<String, PermissionCheckResult>()
        
        dataTypes.forEach { dataType ->
            val result = checkPermissionForDataType(context, dataType)
            results[dataType] = result
            
            if (!result.hasPermission) {
                // Logs only the types that are denied.
                Timber.w("BackupPermissionChecker: Missing permission for $dataType: ${result.missingPermissions}")
            }
        }
        
        return results
    }

    /**
     * Gets a list of all missing permissions for requested data types
     */
    fun getMissingPermissions(context: Context, dataTypes: List<String>): List<String> {
        // The set removes duplicates: photos and videos together add MANAGE_EXTERNAL_STORAGE once,
        // kept in first-seen order.
        val missing = mutableSetOf<String>()
        
        dataTypes.forEach { dataType ->
            val result = checkPermissionForDataType(context, dataType)
            if (!result.hasPermission) {
                missing.addAll(result.missingPermissions)
            }
        }
        
        // Empty when nothing is missing or dataTypes is empty.
        return missing.toList()
    }

    /**
     * Checks if all required permissions for the given data types are granted.
     */
    fun hasAllPermissions(context: Context, dataTypes: List<String>): Boolean {
        if (dataTypes.isEmpty()) return true
        // Stops checking at the first denied type.
        return dataTypes.all { checkPermissionForDataType(context, it).hasPermission }
    }

    /**
     * Creates an intent to open app settings
     */
    fun createAppSettingsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            // A "package:" URI naming this app opens its own details page instead of a general
            // list.
            data = Uri.fromParts("package", context.packageName, null)
            // NEW_TASK allows starting the intent from a non-Activity context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Creates an intent to open system settings for storage permission (MANAGE_EXTERNAL_STORAGE on Android 11+)
     * This is required because MANAGE_EXTERNAL_STORAGE can only be granted via system settings.
     */
    fun createStorageSettingsIntent(context: Context): Intent {
        // The per-app all-files-access settings action exists only from API 30.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For Android 11+, use MANAGE_APP_ALL_FILES_ACCESS_PERMISSION for specific app
            Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION).apply {
                data = Uri.fromParts("package", context.packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            // For Android 10 and below, use regular app settings
            createAppSettingsIntent(context)
        }
    }

    /**
     * Creates an intent to open settings based on the required action type.
     * For OPEN_SYSTEM_SETTINGS, uses storage-specific settings intent.
     * For OPEN_APP_SETTINGS, uses regular app settings intent.
     */
    fun createSettingsIntent(context: Context, action: PermissionAction): Intent {
        // The when is exhaustive over the enum, so adding a PermissionAction will not compile
        // until it is handled here.
        return when (action) {
            PermissionAction.OPEN_SYSTEM_SETTINGS -> createStorageSettingsIntent(context)
            PermissionAction.OPEN_APP_SETTINGS -> createAppSettingsIntent(context)
            PermissionAction.REQUEST_IN_APP -> createAppSettingsIntent(context) // Fallback, but should use in-app request instead
        }
    }
}
