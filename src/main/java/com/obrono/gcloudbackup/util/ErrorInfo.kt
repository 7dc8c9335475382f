package com.obrono.gcloudbackup.util

/**
 * Data class to hold error information including both type and user-friendly message
 * @param type - The error type
 * @param message - The user-friendly error message (or fallback message if messageResId is provided)
 * @param messageResId - Optional string resource ID for localized messages (null = use message directly)
 * @param shouldShowToUser - Whether to show this error to the user (true) or handle silently (false)
 * @param errorCode - Optional backend error code for debugging/analytics
 * @param isRetryable - Whether this error can be retried
 * @param showManageDevices - Whether the error view offers device management
 * @param hasFilesPartiallyUploaded - Whether some files were uploaded before the error
 * @param requiresLogout - Whether this error ends the user's session
 * @param showDeviceInfo - Whether the error view shows the device's details
 * @param showGoogleAccountButton - Whether the error view offers signing in with Google
 */
data class ErrorInfo(
    val type: ErrorType,
    val message: String,  // Fallback message (English) or direct message for API errors
    val messageResId: Int? = null,  // String resource ID for localized message
    val shouldShowToUser: Boolean = true,
    val errorCode: Int? = null,
    val shouldStopBackup: Boolean = false,
    val isRetryable: Boolean = true,
    val showManageDevices: Boolean = false,
    val hasFilesPartiallyUploaded: Boolean = false,
    val requiresLogout: Boolean = false,
    val showDeviceInfo: Boolean = false,
    val showGoogleAccountButton: Boolean = false
)
