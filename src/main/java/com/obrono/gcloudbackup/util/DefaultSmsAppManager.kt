package com.obrono.gcloudbackup.util

import android.app.role.RoleManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.provider.Telephony
import timber.log.Timber

object DefaultSmsAppManager {

    /**
     * Checks if this app is currently the default SMS app
     */
    fun isDefaultSmsApp(context: Context): Boolean {
        val roleCheck = isDefaultSmsAppViaRole(context)
        Timber.d("Default SMS app check (RoleManager) - isDefault: $roleCheck")
        
        // Also check via Telephony API as a comparison
        val telephonyDefault = android.provider.Telephony.Sms.getDefaultSmsPackage(context)
        val currentPackage = context.packageName
        Timber.d("Default SMS app check (Telephony) - Current: '$currentPackage', Default: '$telephonyDefault'")
        
        // Only the RoleManager result decides. The Telephony default package is logged for
        // comparison and never changes the answer.
        return roleCheck
    }
    
    /**
     * Checks if this app holds the SMS role using RoleManager
     * @param context Application or Activity context
     * @return true if this app holds the SMS role, false otherwise
     */
    private fun isDefaultSmsAppViaRole(context: Context): Boolean {
        return try {
            // The as? cast gives null instead of throwing if the service is absent. Both that and
            // any exception read as not holding the role.
            val roleManager = context.getSystemService(Context.ROLE_SERVICE) as? RoleManager
            if (roleManager == null) {
                Timber.e("RoleManager is null")
                return false
            }
            
            val isRoleHeld = roleManager.isRoleHeld(RoleManager.ROLE_SMS)
            Timber.d("RoleManager.isRoleHeld(ROLE_SMS): $isRoleHeld")
            isRoleHeld
        } catch (e: Exception) {
            Timber.e(e, "Error checking SMS role via RoleManager")
            false
        }
    }
    
    /**
     * Gets the current default SMS app package name
     */
    fun getCurrentDefaultSmsApp(context: Context): String? {
        return android.provider.Telephony.Sms.getDefaultSmsPackage(context)
    }
    
    /**
     * Creates an intent to set this app as the default SMS app
     */
    fun createSetDefaultSmsAppIntent(context: Context): Intent {
        Timber.d("Creating default SMS app intent for Android ${Build.VERSION.SDK_INT}")
        
        // For Android Q+ (API 29+), use RoleManager
        Timber.d("Using RoleManager approach for Android Q+")
        // Every path in createRoleManagerIntent still returns an intent, never null. This includes
        // a missing service or any exception.
        return createRoleManagerIntent(context)
    }
    
    /**
     * Creates a fallback intent when standard methods fail
     */
    fun createFallbackSmsSettingsIntent(): Intent? {
        // Null comes back only when both the default-apps and the general settings intents fail to
        // build.
        return try {
            // Try to open the default apps settings
            Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS).apply {
                // NEW_TASK lets the caller start this from a non-Activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                Timber.d("Created fallback intent to open default apps settings")
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to create fallback intent")
            // Try to open general settings as last resort
            try {
                Intent(Settings.ACTION_SETTINGS).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }.also {
                    Timber.d("Created ultimate fallback intent to open general settings")
                }
            } catch (e2: Exception) {
                Timber.e(e2, "Failed to create ultimate fallback intent")
                null
            }
        }
    }
    
    /**
     * Creates an intent to restore the default SMS app to a specific package name
     */
    fun createRestoreDefaultSmsAppIntent(context: Context, previousDefaultSmsApp: String?): Intent? {
        // A null previous package gives a null intent, not a request naming this app.
        return previousDefaultSmsApp?.let { packageName ->
            Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT).apply {
                putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, packageName)
            }
        }
    }

    private fun createRoleManagerIntent(context: Context): Intent {
        return try {
            Timber.d("Attempting to create RoleManager intent")
            val roleManager = context.getSystemService(Context.ROLE_SERVICE) as? RoleManager
            
            if (roleManager == null) {
                Timber.e("RoleManager service is null")
                return createLegacyDefaultSmsIntent(context)
            }
            
            // When the device does not offer the SMS role, fall back to ACTION_CHANGE_DEFAULT
            // naming this package.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                val intent = roleManager.createRequestRoleIntent(RoleManager.ROLE_SMS)
                Timber.d("Successfully created RoleManager intent: ${intent.action}")
                 intent
            } else {
                Timber.w("SMS role is not available")
                 // Fallback to legacy method
                createLegacyDefaultSmsIntent(context)
            }
        } catch (e: Exception) {
            Timber.e(e, "Error creating RoleManager intent")
            createLegacyDefaultSmsIntent(context)
        }
    }
    
    private fun createLegacyDefaultSmsIntent(context: Context): Intent {
        Timber.d("Creating legacy default SMS intent")
        val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT).apply {
            putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.packageName)
        }
        Timber.d("Created legacy intent with action: ${intent.action} and package: ${context.packageName}")
        return intent
    }

    /**
     * Checks if the app has the necessary components to be a default SMS app
     */
    fun hasRequiredSmsComponents(context: Context): Boolean {
        return try {
            val packageManager = context.packageManager
            // Without GET_RECEIVERS and GET_SERVICES, the receivers and services arrays come back
            // null. A null array counts as the component being absent.
            val packageInfo = packageManager.getPackageInfo(
                context.packageName,
                android.content.pm.PackageManager.GET_ACTIVITIES or
                android.content.pm.PackageManager.GET_RECEIVERS or 
                android.content.pm.PackageManager.GET_SERVICES
            )
            
            // Check for SMS receiver
            val hasSmsReceiver = packageInfo.receivers?.any { receiver ->
                receiver.name.contains("SmsReceiver")
            } ?: false
            
            // Check for MMS receiver  
            val hasMmsReceiver = packageInfo.receivers?.any { receiver ->
                receiver.name.contains("MmsReceiver")
            } ?: false
            
            // Check for HeadlessSmsSendService
            val hasHeadlessService = packageInfo.services?.any { service ->
                service.name.contains("HeadlessSmsSendService")
            } ?: false
            
            Timber.d("SMS Components check - SMS Receiver: $hasSmsReceiver, MMS Receiver: $hasMmsReceiver, HeadlessService: $hasHeadlessService")
            
            // All three must be present. Matching is a substring test on declared class names, so
            // any receiver or service whose name contains the text counts.
            val allComponentsPresent = hasSmsReceiver && hasMmsReceiver && hasHeadlessService
            Timber.d("App has required SMS components: $allComponentsPresent")
            allComponentsPresent
        } catch (e: Exception) {
            Timber.e(e, "Error checking SMS components")
            false
        }
    }
    
    /**
     * Gets a user-friendly status message about the SMS app state
     */
    fun getStatusMessage(context: Context): String {
        // The wording follows only the RoleManager check, with its extra logging.
        return if (isDefaultSmsApp(context)) {
            "This app is currently set as the default SMS app"
        } else {
            "This app is not the default SMS app. Setting it as default will allow secure message restoration."
        }
    }
}
