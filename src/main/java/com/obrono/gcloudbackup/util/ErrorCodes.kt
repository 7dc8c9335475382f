/*
 * Holds integer error codes as compile-time constants grouped by area, so callers can compare a
 * numeric code against a name instead of a literal. Several names share one value, either by
 * aliasing another constant or by repeating the same literal, so a code by itself cannot tell
 * those names apart. Values fall into four-digit codes mostly in the 1000s, a 2000s block for
 * upload and backup conditions, and HTTP status numbers.
 */
package com.obrono.gcloudbackup.util

/**
 * Error codes matching the backend API error codes.
 * This object provides centralized error code management for better maintainability.
 */
@Suppress("unused")
object ErrorCodes {
    // General errors
    const val UNKNOWN_ERROR = 0
    const val ALBUM_VALIDATION_ERROR_INVALID_OPERATION = 2
    /**
     * Shares the value 2 with the album validation code, so a check against either name matches
     * both conditions.
     */
    const val FAMILY_PLAN_OWNER_CANNOT_REMOVE_SELF = ALBUM_VALIDATION_ERROR_INVALID_OPERATION

    const val ALBUM_VALIDATION_ERROR_UNIQUE_PARAMETERS = 3

    // Authentication and account errors
    const val USER_NOT_FOUND = 1
    const val FORGOT_PASSWORD_INVALID_EMAIL = 1002
    const val LOGIN_EMAIL_ERROR = 1003
    const val LOGIN_PASSWORD_ERROR = 1004
    const val TOKEN_BLACKLISTED = 1005
    /**
     * The value 1007 is also carried by the two aliases below, so a response holding 1007 cannot
     * by itself say which of the three meanings applies.
     */
    const val NOT_AUTHENTICATED = 1007
    const val USED_LOGIN_ID = NOT_AUTHENTICATED // Alias for semantic clarity
    const val AUTHENTICATION_SOCIAL_ALREADY_EXISTS = NOT_AUTHENTICATED // Alias for semantic clarity
    const val FORGOT_PASSWORD_SOCIAL_ACCOUNT = 1032
    const val LOGIN_TRY_AFTER_15MIN = 1020
    const val ACCOUNT_EXPIRED = 1053
    const val AUTHENTICATION_TOO_MANY_REQUESTS = 1035 // shared with ALBUM_THROTTLED

    // Email and verification
    const val REGISTER_EMAIL_ALREADY_EXISTS = 1008
    const val VERIFICATION_CODE_ERROR = 1031
    const val DELETED_ACCOUNT = 1034
    const val VERIFICATION_EXCEEDED_RETRY_ATTEMPTS = 1036

    // Registration
    const val REGISTER_REFERRAL_DOES_NOT_EXIST = 1055

    // Quota and subscription
    const val QUOTA_EXCEEDED = 1000

    // Album
    const val ALBUM_INVALID_BASE64 = 1021
    const val ALBUM_OPERATION_FAILED = 1023
    const val ALBUM_DB_ERROR = 1018
    const val ALBUM_OUT_OF_STORAGE = 1042
    /**
     * Repeats the literal 1031 of VERIFICATION_CODE_ERROR instead of aliasing it, so changing one
     * leaves the other as it is, and a when listing both reaches only the first branch.
     */
    const val ALBUM_INVALID_VERIFICATION = 1031
    const val ALBUM_THROTTLED = AUTHENTICATION_TOO_MANY_REQUESTS
    const val ALBUM_NOT_FOUND = 1100

    // Devices
    const val INVALID_DEVICE_ID = 1029
    /**
     * The value 10 sits outside the four-digit range used by the other codes in this group.
     */
    const val INVALID_MULTIPART_UPLOAD_ID = 10
    const val DEVICE_NOT_BACKUP = 1056

    // Family Plan
    const val FAMILY_PLAN_ALREADY_IN_ANOTHER = 1066
    const val FAMILY_PLAN_UNAUTHORIZED = 1057
    const val ALREADY_IN_FAMILY_PLAN = 1030
    const val FAMILY_PLAN_LIMIT_EXCEEDED_MEMBERS = 1028
    const val FAMILY_PLAN_INACTIVE = 1065
    const val FAMILY_PLAN_INVALID_REFERRAL_CODE = 1027
    const val FAMILY_PLAN_EXPIRED_REFERRAL_CODE = 1069

    // Share/Link errors
    const val INVALID_SHARE_LINK_TOKEN = 1070
    const val SHARE_LINK_NOT_FOUND_OR_INACTIVE = 1071

    // Notifications
    const val NOTIFICATION_NOT_FOUND = 1052

    // Files
    const val FILE_NOT_FOUND = 1048
    const val FACE_NOT_FOUND = 1049
    const val AUTH_CONFLICT = 1050
    const val FILE_ALREADY_EXISTS = 1051

    // Upload-specific errors (no internet, timeout, quota, etc.)
    const val UPLOAD_FILE_NOT_FOUND = 2001
    const val UPLOAD_FILE_TOO_LARGE = 2002
    const val UPLOAD_STORAGE_FULL = 2003
    const val UPLOAD_TIMEOUT = 2004
    const val UPLOAD_CHUNK_FAILED = 2005
    /**
     * Distinct from QUOTA_EXCEEDED (1000), so a check for one code does not match the other.
     */
    const val UPLOAD_QUOTA_EXCEEDED = 2006
    const val BACKUP_SCAN_FAILED = 2007
    const val BACKUP_INTERRUPTED = 2008
    const val UPLOAD_PERMISSION_DENIED = 2009
    const val UPLOAD_NETWORK_UNSTABLE = 2010
    const val UPLOAD_SERVER_ERROR = 2011
    const val UPLOAD_INVALID_FILE_TYPE = 2012
    const val FOREGROUND_SERVICE_TIMEOUT = 2013
    /**
     * These three continue the 2000s numbering alongside the upload failures.
     */
    const val NO_NETWORK = 2014
    const val WIFI_REQUIRED = 2015
    const val LOW_BATTERY = 2016

    const val PATH_TOO_LONG = 1102

    // HTTP-level errors
    const val BAD_GATEWAY = 502
    /**
     * These equal the HTTP status numbers and stay below 1000, so they do not overlap the
     * four-digit codes.
     */
    const val GATEWAY_TIMEOUT = 504

    // Rate limits
    const val TOO_MANY_REQUESTS = 429
    /**
     * 500 is the HTTP internal server error status, grouped here with 429.
     */
    const val INTERNAL_SERVER_ERROR = 500
}
